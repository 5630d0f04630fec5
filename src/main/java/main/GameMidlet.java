package main;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;
import unnamed.GameState;

public class GameMidlet extends MIDlet
{

    public static GameState tc = null;
    public static GameMidlet instance = null;
    public GameScreen sc;
    public static Display dis = null;
    public static int _D_D = 0;

    public void startApp()
    {
        // _D_D counts starts: only the first startApp builds and begins a GameState, and any later
        // call, such as a resume after pauseApp, goes to _d_d, which does nothing.
        if(_D_D == 0)
        {
            GameState clientView = new GameState(this, 0);
            clientView.begin();
            _D_D++;
        } else
        {
            _d_d();
        }
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean flag)
    {
    }

    /**
     * Depends on instance, which is assigned in _c_c; the running and quitting flags are cleared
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

    public void _c_c()
    {
        sc = null;
        tc = new GameState((byte)15);
        sc = new GameScreen(this, tc, -6, -7);
        instance = this;
    }

    public void _d_d()
    {
    }

    public void _a_a()
    {
        _c_c();
    }

    public void _b_b()
    {
        _d_d();
    }
}
