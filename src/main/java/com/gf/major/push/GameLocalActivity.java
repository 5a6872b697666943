/*
 * Runs a two-player game on one device, sets its title on each resume, and saves the game once the
 * base class has destroyed the game UI.
 */
package com.gf.major.push;

import android.os.Bundle;

import com.gf.major.push.CoreGame.Game;
import com.gf.major.push.CoreGame.PlayerLocal;
import com.gf.major.push.CoreGame.SaveGame;

public class GameLocalActivity extends GameActivityBase {

    @Override
    public void setMyGame(Bundle savedInstanceState) {
        game = new Game(this, new PlayerLocal(), new PlayerLocal());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.setTitle(R.string.title_activity_game);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (super.getGame() != null) {
            SaveGame.save(this, super.getGame());
        }
    }
}
