package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TileLoader
{

    public TileLoader()
    {
    }

    /**
     * Layout: a short byte length, then records of 8 shorts. The first short is the type: 0 goes
     * to tileMap, 1 to tileData, 3 to layers and any other value to grid. The other 7 shorts are
     * stored.
     */
    public static final boolean loadTiles(String path)
    {
        int tileMapCount = 0;
        int tileDataCount = 0;
        int gridCount = 0;
        int layerCount = 0;
        DataInputStream datainputstream = null;
        InputStream inputstream = null;
        try
        {
            // A name without a leading slash resolves against Object's package.
            if((inputstream = (new Object()).getClass().getResourceAsStream(path)) == null)
            {
                return false;
            }
            datainputstream = new DataInputStream(inputstream);
            short byteLength = datainputstream.readShort();
            short recordCount;
            // each record holds 8 shorts (16 bytes)
            short records[][] = new short[recordCount = (short)(byteLength / 16)][8];
            for(int i = 0; i < recordCount; i++)
            {
                for(int j = 0; j < 8; j++)
                {
                    records[i][j] = datainputstream.readShort();
                }

                if(records[i][0] == 0)
                {
                    tileMapCount++;
                    continue;
                }
                if(records[i][0] == 1)
                    tileDataCount++;
                else
                if(records[i][0] == 3)
                    layerCount++;
                else
                    gridCount++;
            }

            // All input was read in the first pass, so a truncated file fails before any GameData
            // table is replaced.
            GameData.tileData = GameData.tileMap = GameData.grid = GameData.layers = null;
            GameData.tileMap = new short[tileMapCount][7];
            GameData.tileData = new short[tileDataCount][7];
            GameData.layers = new short[layerCount][7];
            GameData.grid = new short[gridCount][7];
            int k = 0;
            int l = 0;
            int i1 = 0;
            int j1 = 0;
            for(int k1 = 0; k1 < recordCount; k1++)
                if(records[k1][0] == 0)
                {
                    // The type short is dropped, so record columns 1 to 7 become row columns 0 to
                    // 6.
                    int l1 = 0;
                    for(int l2 = 1; l2 < 8; l2++)
                    {
                        GameData.tileMap[k][l1] = records[k1][l2];
                        l1++;
                    }

                    k++;
                } else
                if(records[k1][0] == 1)
                {
                    int i2 = 0;
                    for(int i3 = 1; i3 < 8; i3++)
                    {
                        GameData.tileData[l][i2] = records[k1][i3];
                        i2++;
                    }

                    l++;
                } else
                if(records[k1][0] == 3)
                {
                    int j2 = 0;
                    for(int j3 = 1; j3 < 8; j3++)
                    {
                        GameData.layers[i1][j2] = records[k1][j3];
                        j2++;
                    }

                    i1++;
                } else
                {
                    int k2 = 0;
                    for(int k3 = 1; k3 < 8; k3++)
                    {
                        GameData.grid[j1][k2] = records[k1][k3];
                        k2++;
                    }

                    j1++;
                }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
        	 // The result is decided here: true whenever the stream opened and closed, even if
        	 // reading failed and was only printed; false for a missing resource or a close
        	 // failure.
        	 try
             {
                 if(datainputstream != null)
                     datainputstream.close();
                 if(inputstream == null)
                     return false;
                 inputstream.close();
                 return true;
             }
             catch(Exception closeException)
             {
                 closeException.printStackTrace();
                 return false;
             }
        }
    }
}
