/*
 * Runs one sequence against the static scheduler: tasks with delays of 3, 1 and 1, where one
 * delay-1 task throws and the other schedules a delay-0 task while it runs.
 */
package quick.battle.server;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The server tick scheduler that delays the steps of a quick battle.
 */
class QuickBattleTaskSchedulerTest {

    @Test
    void tasksRunOnTheirTickAndKeepRunningAfterOneThrows() {
        List<String> ran = new ArrayList<>();
        QuickBattleTaskScheduler.schedule(3, () -> ran.add("delayed"));
        QuickBattleTaskScheduler.schedule(1, () -> {
            throw new IllegalStateException("broken task");
        });
        QuickBattleTaskScheduler.schedule(1, () -> {
            ran.add("first");
            QuickBattleTaskScheduler.schedule(0, () -> ran.add("nested"));
        });

        // Tick 1 runs both delay-1 tasks. The throwing task was scheduled first, so "first"
        // appearing shows that an exception does not stop the tasks after it.
        QuickBattleTaskScheduler.tick();
        assertEquals(List.of("first"), ran);
        // The delay-0 task added during tick 1 runs on tick 2, not on tick 1.
        QuickBattleTaskScheduler.tick();
        assertEquals(List.of("first", "nested"), ran);
        QuickBattleTaskScheduler.tick();
        assertEquals(List.of("first", "nested", "delayed"), ran);
        // Nothing is left for tick 4, so each task ran only once.
        QuickBattleTaskScheduler.tick();
        assertEquals(3, ran.size());
    }
}
