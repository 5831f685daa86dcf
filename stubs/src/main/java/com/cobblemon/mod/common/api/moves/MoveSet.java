// Stand-in for Cobblemon (not served by any registry here): plain, called members only.
package com.cobblemon.mod.common.api.moves;

/** Four move slots. */
public class MoveSet {
    private final Move[] moves = new Move[4];

    /** The move in that slot, or null. */
    public Move get(int index) {
        return index >= 0 && index < moves.length ? moves[index] : null;
    }

    public void setMove(int index, Move move) {
        moves[index] = move;
    }
}
