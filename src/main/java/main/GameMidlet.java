package main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.GameState;

public class GameMidlet extends MIDlet
{

    public static GameState game = null;
    public static GameMidlet instance = null;
    public GameScreen screen;
    public static Display display = null;
    public static int startCount = 0;

    public void startApp()
    {
        // startCount counts starts: only the first startApp builds and begins a GameState, and any
        // later call, such as a resume after pauseApp, goes to resume, which does nothing.
        if(startCount == 0)
        {
            GameState opening = new GameState(this, 0);
            opening.begin();
            startCount++;
        } else
        {
            resume();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
    }

    /**
     * Depends on instance, which is assigned in createGame; running is cleared and quitting set
     * before the MIDlet reports itself destroyed.
     */
    public static final void quitApp()
    {
        GameState.running = false;
        GameState.quitting = true;
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public void link()
    {
        try
        {
            platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
        }
        catch(ConnectionNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    public void createGame()
    {
        screen = null;
        game = new GameState((byte)15);
        screen = new GameScreen(this, game, -6, -7);
        instance = this;
    }

    public void resume()
    {
    }

    public void startGame()
    {
        createGame();
    }

    public void resumeGame()
    {
        resume();
    }
}
