/*
 * Chess screen built on BaseActivity: it casts the application to ChessApplication and starts new
 * games via static ChessBoard.newGame. Each start builds a fresh board and menu for setupScreens.
 */
package org.garlavo.checkmate;

import android.os.Bundle;

import org.garlavo.baseproject.BaseActivity;

public class ChessActivity extends BaseActivity
{
    @Override
    public ChessApplication getChessApplication()
    {
        return (ChessApplication)getApplication();
    }

    @Override
    public void startNewGame()
    {
        ChessBoard.newGame();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart()
    {

        super.onStart();
        ChessBoard board = new ChessBoard();
        ChessMenu menu = new ChessMenu();
        setupScreens(board, menu);
    }


}
