/*
 * Player whose play() returns null, producing no move itself.
 */
package com.gf.major.push.CoreGame;

public class PlayerLocal extends Player {

    @Override
    Move play(Game game) { return null; }
}
