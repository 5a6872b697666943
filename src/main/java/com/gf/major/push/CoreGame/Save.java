/*
 * Snapshot of a game for JSON storage: each cell's owner and star mark as a small code, both
 * Player objects, and whose turn it was. load writes this back into a Game.
 */
package com.gf.major.push.CoreGame;

class Save {
    private byte [][] grid;
    private boolean currentPlayerOne;
    private Player playerOne, playerTwo;

    Save(Game game){
        grid = new byte[6][6];

        // The pending placement is undone before the board is read, so building a Save modifies
        // the live game.
        game.undoPlace();
        playerOne=game.playerOne;
        playerTwo=game.playerTwo;
        currentPlayerOne =(game.getCurrentPlayer()==game.playerOne);

        for (int i=0;i<6;i++){
            for (int j=0;j<6;j++){
                Cell place=game.getGrid().getCell(i,j);
                // Codes are 0 for empty, 1 for player one and 2 for player two, plus 10 when
                // starred; a starred player-two cell stores 12.
                if (place.getPlayer()==game.playerOne) grid[i][j]=1;
                else if (place.getPlayer()==game.playerTwo) grid[i][j]=2;
                else grid[i][j]=0;
                // +10 marks a starred cell
                if (place.isStarred()) grid[i][j]+=10;
            }
        }
    }

    void load(Game game){
        game.playerOne =playerOne;
        game.playerTwo =playerTwo;
        game.phase = Game.Phase.Place;
        // The turn goes to the player opposite the one current at save time.
        game.setCurrentPlayer(currentPlayerOne ? game.playerTwo : game.playerOne);

        for (int i=0;i<6;i++){
            for (int j=0;j<6;j++){

                Cell place=game.getGrid().getCell(i,j);

                if (grid[i][j]>=10) {
                    place.setStarred(true);
                    // Subtracting in place leaves this Save holding only owner codes once load has
                    // run.
                    grid[i][j]-=10;
                }
                Grid.graphicsEnable=false;
                if (grid[i][j]==0) place.setPlayer(null);
                else if (grid[i][j]==1)  place.setPlayer(playerOne);
                else place.setPlayer(playerTwo);
                Grid.graphicsEnable=true;
            }
        }
        // If the new current player has a last move, that cell is marked as the last one played.
        if (game.getCurrentPlayer().lastMove!=null) game.getGrid().getPlace(game.getCurrentPlayer().lastMove).setLastCell(true);
        game.gameUI.refreshCounter(game.playerOne, game.playerTwo);
    }
}
