/*
 * Sends one HTTP request on a background thread and applies the reply to static game state. For
 * mode 1 the constructor first serializes the GameData tile tables into requestBuffer; for every
 * mode it then starts a worker thread that runs run. run POSTs that buffer in mode 1 and sends a
 * GET in any other mode. On a 200 reply it passes the stream to handleResponse, which parses it by
 * mode: an entry list for 0, a result byte for 1 and 2, and level data for 3. A failed request
 * shows an alert and can step GameState's retry fields back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;

import main.GameMidlet;

public final class HttpTask extends Thread
{

    public HttpConnection connection = null;
    private OutputStream requestStream;
    public ByteArrayOutputStream requestBuffer;
    public DataOutputStream requestData;
    private String url =null;
    /**
     * Thread that executes this object's run method; the constructor creates and starts it as its
     * last step.
     */
    private volatile Thread worker;
    /**
     * Chooses both the request kind in run (1 is a POST carrying requestBuffer, anything else a
     * GET) and the reply format in handleResponse (cases 0 to 3).
     */
    private int mode;
    private Alert alert;
    
    /**
     * Constructing the object is enough to send the request, because the constructor starts the
     * worker thread itself.
     */
    public HttpTask(String url, int mode)
    {
        
         this.url = url;
         System.out.println((new StringBuffer("url = ").append(url)).toString());
        this.mode = mode;
        connection = null;
        requestBuffer = new ByteArrayOutputStream();
        requestData = new DataOutputStream(requestBuffer);
        if(mode == 1)
        {
            try
            {
                int i;
                int j;
                // Each table is written as an int count of shorts (rows times 7), followed by
                // every row's first seven shorts. For example, 3 rows give writeInt(21) and then
                // 21 shorts. tileData and tileMap must be non-null here.
                j = (i = GameData.tileData.length) * 7;
                requestData.writeInt(j);
                for(int k = 0; k < i; k++)
                {
                    for(int l = 0; l < 7; l++)
                    {
                        requestData.writeShort(GameData.tileData[k][l]);
                    }

                }

                j = (i = GameData.tileMap.length) * 7;
                requestData.writeInt(j);
                for(int k = 0; k < i; k++)
                {
                    for(int l = 0; l < 7; l++)
                    {
                        requestData.writeShort(GameData.tileMap[k][l]);
                    }

                }

                // grid and layers are written only when non-null. A missing table adds no count
                // int at all, rather than a count of zero.
                if(GameData.grid != null)
                {
                    j = (i = GameData.grid.length) * 7;
                    requestData.writeInt(j);
                    for(int k = 0; k < i; k++)
                    {
                        for(int l = 0; l < 7; l++)
                        {
                            requestData.writeShort(GameData.grid[k][l]);
                        }

                    }

                }
                if(GameData.layers != null)
                {
                    j = (i = GameData.layers.length) * 7;
                    requestData.writeInt(j);
                    for(int k = 0; k < i; k++)
                    {
                        for(int l = 0; l < 7; l++)
                        {
                            requestData.writeShort(GameData.layers[k][l]);
                        }

                    }

                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // The thread starts only after the payload is complete, so run sees the full buffer.
        worker = new Thread(this);
        worker.start();
    }

    public final void run()
    {
        // If the game reports it is busy, no request is sent and no alert is shown.
        if (GameState.isBusy())
            return;
        DataInputStream dis = null;
        try
        {
            System.out.println((new StringBuffer("UrlStr = ").append(url)).toString());
            if(mode == 1)
            {
                System.out.println((new StringBuffer("[UrlStr]").append(url)).toString());
                connection = (HttpConnection)Connector.open(url);
                connection.setRequestMethod("POST");
                // Content-Type is set only for URLs with one particular prefix; other URLs send no
                // Content-Type.
                if(url.startsWith("http://10.0.0.172"))
                {
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                }
                byte payload[];
                payload = requestBuffer.toByteArray();

                if(payload!=null){
                	// Request properties must be set before the output stream is opened, so
                	// Content-Length (the payload's byte count) is set first.
                	connection.setRequestProperty("Content-Length", String.valueOf(payload.length));
                }	
                requestStream = connection.openDataOutputStream();
                requestStream.write(payload);
                if(requestStream != null)
                {
                    requestStream.close();
                    requestStream = null;
                }
            } else
            {
                // Opened for reading only, without timeout exceptions.
                connection = (HttpConnection)Connector.open(url, Connector.READ, false);
                connection.setRequestMethod("GET");
            }
            // handleResponse runs only on HTTP 200. Other status codes skip parsing, and the
            // stream is closed below.
            if(connection.getResponseCode() == HttpConnection.HTTP_OK)
            {
                System.out.println("连接正常");
                dis = connection.openDataInputStream();
                // The upload buffer and its data stream are released once a reply has arrived,
                // because the payload is no longer needed.
                requestBuffer.reset();
                if(requestData != null)
                {
                    requestData.close();
                    requestData = null;
                }
                System.out.println("执行handleResponse前");
                handleResponse(dis);
                System.out.println("执行handleResponse后");
            }
            dis.close();
            connection.close();
            connection = null;
            return;
        }
        catch(Exception e)
        {
            // The request stream and the connection are closed on a failure too.
            try
            {
                if(requestStream != null)
                    requestStream.close();
            }
            catch(IOException ioe)
            {
            }
            try
            {
                if(connection != null)
                    connection.close();
            }
            catch(IOException ioe)
            {
            }
            requestStream = null;
            connection = null;
            alert = new Alert("连接结果");
            alert.setString("连接失败");
            alert.setTimeout(1000);
            // When networkState is 6, a retry is flagged and retryStep steps back: 2 becomes 1 and
            // 4 becomes 2. Any other step value is left unchanged.
            if(GameState.networkState == 6)
            {
                GameState.retryPending = true;
                switch(GameState.retryStep)
                {
                    case 2:
                        GameState.retryStep = 1;
                        break;

                    case 4:
                        GameState.retryStep = 2;
                        break;
                }
            }
            // The alert times out after 1000 ms and then returns to the game canvas, and
            // full-screen mode is restored.
            GameMidlet.display.setCurrent(alert, GameMidlet.game);
            GameMidlet.game.setFullScreenMode(true);

        }
    }

    
    /**
     * Called only from run after a 200 reply. Each case catches its own IOException and prints it,
     * so a malformed reply is logged rather than propagated.
     */
    private void handleResponse(DataInputStream dis)
    {
        switch(mode)
        {

        case 0:
            try
            {
                // The leading int of a mode 0 reply is read and discarded; the entry count follows
                // it.
                dis.readInt();
                int size = dis.readInt();
                System.out.println((new StringBuffer("size = ").append(size)).toString());
                if(size < 0)
                {
                    throw new IOException((new StringBuffer("invalid size ").append(size)).toString());
                }
                Vector ids = new Vector();
                Vector names = new Vector();
                Vector details = new Vector();
                for(int i = 0; i < size; i++)
                {
                    ids.addElement(new Integer(dis.readInt()));
                    // Each entry is an int id, then a name and a detail string, each prefixed by a
                    // signed short length and encoded in UTF-8. A length above 32767 reads as
                    // negative, and readBytes rejects it.
                    byte nameBytes[] = readBytes(dis, dis.readShort());
                    names.addElement(new String(nameBytes, "UTF-8"));
                    byte detailBytes[] = readBytes(dis, dis.readShort());
                    details.addElement(new String(detailBytes, "UTF-8"));
                }
                // The GameState arrays are replaced only after every entry has parsed. A failure
                // partway through therefore leaves the previous list intact.
                GameState.entryCount = size;
                GameState.entryNames = new String[size];
                GameState.entryDetails = new String[size];
                GameState.entryIds = new int[size];
                names.copyInto(GameState.entryNames);
                details.copyInto(GameState.entryDetails);
                for(int i = 0; i < size; i++)
                {
                    GameState.entryIds[i] = ((Integer)ids.elementAt(i)).intValue();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;

        default:
            break;
        
        case 1:
            try
            {
                System.out.println((new StringBuffer("dis.len = ").append(dis.available())).toString());
                // A mode 1 reply is a single byte: 0 means success and anything else means
                // failure. The alert then returns to the screen's displayable.
                byte result = dis.readByte();
                System.out.println((new StringBuffer("res = ").append(result)).toString());
                if(result == 0)
                {
                    alert = new Alert("上传结果");
                    alert.setString("上传成功");
                    alert.setTimeout(1000);
                    GameMidlet.display.setCurrent(alert, GameMidlet.game.screen.displayable);
                } else
                {
                    alert = new Alert("上传结果");
                    alert.setString("上传失败");
                    alert.setTimeout(1000);
                    GameMidlet.display.setCurrent(alert, GameMidlet.game.screen.displayable);
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;

        case 2:
            try
            {
                System.out.println((new StringBuffer("dis.len = ").append(dis.available())).toString());
                // Mode 2 uses the same one-byte result as mode 1, but the alert returns to the
                // full-screen game canvas instead.
                byte result = dis.readByte();
                System.out.println((new StringBuffer("res = ").append(result)).toString());
                if(result == 0)
                {
                    alert = new Alert("评价结果");
                    alert.setString("评价成功");
                    alert.setTimeout(1000);
                    GameMidlet.display.setCurrent(alert, GameMidlet.game);
                    GameMidlet.game.setFullScreenMode(true);
                } else
                {
                    alert = new Alert("评价结果");
                    alert.setString("评价失败");
                    alert.setTimeout(1000);
                    GameMidlet.display.setCurrent(alert, GameMidlet.game);
                    GameMidlet.game.setFullScreenMode(true);
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            break;

        case 3:
            try {
                // A mode 3 reply is a short-prefixed UTF-8 name and then an int that is consumed.
                // The int after that gives the length of levelData.
                byte nameBytes[] = readBytes(dis, dis.readShort());

                GameState.levelName = new String(nameBytes, "UTF-8");
                int dataLength;
                if((dataLength = dis.readInt()) > 0)
                {
                    dataLength = dis.readInt();
                } else
                {
                    dataLength = dis.readInt();
                }
                System.out.println((new StringBuffer("len = ").append(dataLength)).toString());
                GameState.levelData = readBytes(dis, dataLength);

            }
            catch(IOException e) 
            {
                e.printStackTrace();
            }
            break;
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 4096. readFully throws EOFException rather
     * than returning fewer bytes. For example, 10000 bytes are read as 4096, 4096 and 1808; a
     * length of 0 returns an empty array, and a negative length throws.
     */
    private static byte[] readBytes(DataInputStream dis, int length) throws IOException
    {
        if(length < 0)
        {
            throw new IOException((new StringBuffer("invalid length ").append(length)).toString());
        }
        int chunk = Math.min(length, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte buffer[] = new byte[chunk];
        int remaining = length;
        while(remaining > 0)
        {
            int n = Math.min(remaining, buffer.length);
            dis.readFully(buffer, 0, n);
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

}
