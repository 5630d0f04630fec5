/*
 * Loads a resource of 16-byte records into the four GameData tables according to each record's
 * type code. A first pass reads every record and counts the records of each type, so that the
 * tables can be sized exactly. A second pass copies each record's seven data shorts into its
 * table's next row. The result is decided in the finally block.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TileLoader
{

    public TileLoader()
    {
    }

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
            // The resource is looked up through Object's class. A path that isn't found returns
            // false before anything in GameData changes.
            if((inputstream = (new Object()).getClass().getResourceAsStream(path)) == null)
            {
                return false;
            }
            datainputstream = new DataInputStream(inputstream);
            // The leading signed short is a byte length, and the record count is that length
            // divided by 16, with any remainder ignored. For example, 100 gives 6 records. A
            // negative length throws, and the exception is caught below.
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

                // Field 0 is the type code: 0 goes to tileMap, 1 to tileData, 3 to layers, and
                // every other value to grid.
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

            // All four tables are cleared and then reallocated at their counted sizes, each with
            // seven columns.
            GameData.tileData = GameData.tileMap = GameData.grid = GameData.layers = null;
            GameData.tileMap = new short[tileMapCount][7];
            GameData.tileData = new short[tileDataCount][7];
            GameData.layers = new short[layerCount][7];
            GameData.grid = new short[gridCount][7];
            int tileMapRow = 0;
            int tileDataRow = 0;
            int layerRow = 0;
            int gridRow = 0;
            for(int record = 0; record < recordCount; record++)
                if(records[record][0] == 0)
                {
                    int column = 0;
                    /**
                     * Fields 1 to 7 fill columns 0 to 6; the type code is not stored.
                     */
                    for(int field = 1; field < 8; field++)
                    {
                        GameData.tileMap[tileMapRow][column] = records[record][field];
                        column++;
                    }

                    tileMapRow++;
                } else
                if(records[record][0] == 1)
                {
                    int column = 0;
                    for(int field = 1; field < 8; field++)
                    {
                        GameData.tileData[tileDataRow][column] = records[record][field];
                        column++;
                    }

                    tileDataRow++;
                } else
                if(records[record][0] == 3)
                {
                    int column = 0;
                    for(int field = 1; field < 8; field++)
                    {
                        GameData.layers[layerRow][column] = records[record][field];
                        column++;
                    }

                    layerRow++;
                } else
                {
                    int column = 0;
                    for(int field = 1; field < 8; field++)
                    {
                        GameData.grid[gridRow][column] = records[record][field];
                        column++;
                    }

                    gridRow++;
                }

        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        finally
        {
        	 // This block decides the result: true whenever the resource was found and closed
        	 // without error. That includes the case where reading the records failed partway,
        	 // which can leave GameData tables null or partly filled.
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
