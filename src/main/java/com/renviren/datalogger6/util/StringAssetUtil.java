/*
 * Looks up and lists entries from semicolon-separated text files bundled as Android assets, with
 * one file per category constant. getAsset scans the chosen file for the first line whose first
 * field matches a code, ignoring case, and returns the next up-to-three fields. listAssets returns
 * those fields for every line. Both read line by line and close the reader in finally through
 * close. I/O errors are swallowed, so callers get an empty result, or a partial list if reading
 * fails midway, instead of an exception.
 */
package com.renviren.datalogger6.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class StringAssetUtil
{
  public static final int MFG = 1;
  public static final int TYP = 2;
  public static final int MAT = 3;
  public static final int MTT = 4;
  public static final int PED = 5;
  
  /**
   * value1 to value3 hold the second to fourth fields of a line. Any field the line lacks stays
   * null.
   */
  public static class AssetData
  {
    public String value1;
    public String value2;
    public String value3;
  }
  
  /**
   * The result is never null. A null argument, an unknown category, a missing file or no matching
   * line all give an AssetData with every field null. Example: the line "AB;Name;X" looked up with
   * "ab" gives value1 "Name", value2 "X", value3 null.
   */
  public static AssetData getAsset(Context c, Integer asset, String value)
  {
    AssetData ret = new AssetData();
    if ((asset != null) && (value != null))
    {
      BufferedReader reader = null;
      try
      {
        String fname = null;
        switch (asset.intValue())
        {

        case MFG :
          fname = "efmanufacturers.txt";
          // manufacturer codes are matched on their first two characters
          if (value.length() > 2) {
            value = value.substring(0, 2);
          }
          
          break;
        case TYP: 
          fname = "efcomptypes.txt";
          
          break;
        case MAT: 
          fname = "efmaterials.txt";
          
          break;
        case MTT: 
          fname = "efmaterialtypes.txt";
          
          break;
        case PED: 
          fname = "efpedesignations.txt";
        }
        
        if (fname == null) {
          return ret;
        }
        AssetManager am = c.getAssets();
        reader = new BufferedReader(new InputStreamReader(am.open(fname)));
        String mLine = reader.readLine();
        while (mLine != null)
        {
          if (mLine.contains(";"))
          {
            // String.split drops trailing empty fields, so "AB;Name;" yields two parts and value2
            // stays null.
            String[] arg = mLine.split(";");
            // At least two parts are needed so there is a description after the code. Lines
            // without ';', such as blank lines, are skipped above.
            if ((arg.length > 1) && (arg[0].equalsIgnoreCase(value)))
            {
              ret.value1 = arg[1];
              if (arg.length > 2) {
                ret.value2 = arg[2];
              }
              if (arg.length > 3) {
                ret.value3 = arg[3];
              }
              return ret;
            }
          }
          mLine = reader.readLine();
        }
      } catch (IOException e) {}
      finally
      {
        close(reader);
      }
    }
    return ret;
  }
  
  /**
   * Unlike getAsset, the first field is not kept, only fields two to four, in file order. An
   * unknown category gives an empty list.
   */
  public static List<AssetData> listAssets(Context c, Integer asset)
  {
    List<AssetData> ret = new ArrayList<AssetData>();
    if (asset == null) {
      return ret;
    }
    BufferedReader reader = null;
    try {
      String fname = null;
      switch (asset.intValue())
      {
      case MFG: 
        fname = "efmanufacturers.txt";
        
        break;
      case TYP: 
        fname = "efcomptypes.txt";
        
        break;
      case MAT: 
        fname = "efmaterials.txt";
        
        break;
      case MTT: 
        fname = "efmaterialtypes.txt";
        
        break;
      case PED: 
        fname = "efpedesignations.txt";
      }
      
      if (fname == null) {
        return ret;
      }
      AssetManager am = c.getAssets();
      reader = new BufferedReader(new InputStreamReader(am.open(fname)));
      String mLine = reader.readLine();
      while (mLine != null)
      {
        if (mLine.contains(";"))
        {
          String[] arg = mLine.split(";");
          if (arg.length > 1)
          {
            AssetData data = new AssetData();
            data.value1 = arg[1];
            if (arg.length > 2) {
              data.value2 = arg[2];
            }
            if (arg.length > 3) {
              data.value3 = arg[3];
            }
            ret.add(data);
          }
        }
        mLine = reader.readLine();
      }
      return ret;
    }
    catch (IOException e) {}
    finally
    {
      close(reader);
    }
    return ret;
  }

  /**
   * Close failures are ignored so the finally blocks never throw over an already computed result.
   */
  private static void close(BufferedReader reader)
  {
    if (reader != null) {
      try {
        reader.close();
      } catch (IOException e) {}
    }
  }
}
