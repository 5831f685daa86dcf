/*
 * Delays Runnable actions by a number of ticks, which each call to tick() counts down. Tasks
 * scheduled while tick() scans the main list go to a pending list and join it after the scan, so
 * the iterator is not disturbed. Ready actions run last, and each failure is logged without
 * stopping the rest.
 */
package quick.battle.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import quick.battle.QuickBattleCommon;

public class QuickBattleTaskScheduler {
    private static final List<ScheduledTask> tasks = new ArrayList<>();
    private static final List<ScheduledTask> pendingTasks = new ArrayList<>();
    private static boolean ticking = false;

    private QuickBattleTaskScheduler() {
    }

    public static void schedule(int delayTicks, Runnable action) {
        // Negative delays clamp to zero, and a delay of 0 or 1 both fire on the next tick().
        ScheduledTask task = new ScheduledTask(Math.max(0, delayTicks), action);
        if (ticking) {
            pendingTasks.add(task);
        } else {
            tasks.add(task);
        }
    }

    public static void tick() {
        ticking = true;
        List<Runnable> readyActions = new ArrayList<>();
        Iterator<ScheduledTask> iterator = tasks.iterator();
        while (iterator.hasNext()) {
            ScheduledTask task = iterator.next();
            if (task.tick()) {
                iterator.remove();
                readyActions.add(task.action());
            }
        }
        ticking = false;
        if (!pendingTasks.isEmpty()) {
            tasks.addAll(pendingTasks);
            pendingTasks.clear();
        }
        // These run after ticking is reset, so a task they schedule goes straight into tasks and
        // first counts down on the following tick().
        for (Runnable action : readyActions) {
            try {
                action.run();
            } catch (Exception e) {
                QuickBattleCommon.LOGGER.error("Failed to run scheduled quick battle task", e);
            }
        }
    }

    private static final class ScheduledTask {
        private int ticksRemaining;
        private final Runnable action;

        private ScheduledTask(int ticksRemaining, Runnable action) {
            this.ticksRemaining = ticksRemaining;
            this.action = action;
        }

        /**
         * With a delay of 2, this returns false, then true.
         */
        private boolean tick() {
            if (ticksRemaining <= 0) {
                return true;
            }
            ticksRemaining--;
            return ticksRemaining <= 0;
        }

        private Runnable action() {
            return action;
        }
    }
}
