/*
 * Static helpers for encoding and compressing byte arrays, reading and writing whole text files,
 * and checking connectivity through the context held by AppContext. The file helpers catch their
 * own exceptions and report failure as a null, empty or false result instead of throwing. The
 * network helpers call getSystemService on AppContext.getContext() without a null check, so
 * setContext() must have run first.
 */
package com.sina.simasdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

public class DataUtils {
    public static byte[] base64Encode(byte[] _data)
    {
        // Null and empty input come back unchanged, so an empty array stays an empty array.
        if ( ( _data == null ) || ( _data.length == 0 ) )
            return _data;
        // NO_WRAP keeps the output on one line with no newline characters.
        return Base64.encode( _data, 0, _data.length, Base64.NO_WRAP );
    }

    public static byte[] gzip(byte[] _data) throws IOException
    {
        // Empty input is returned as is, not as a gzip stream of zero bytes.
        if ( ( _data == null ) || ( _data.length == 0 ) )
            return _data;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzs = new GZIPOutputStream( baos );
        gzs.write( _data );
        // Closing the gzip stream writes its trailer into baos; reading baos before this would
        // give a truncated stream.
        gzs.close();
        baos.flush();
        _data = baos.toByteArray();
        baos.close();
        return _data;
    }

    public static File createFile(String _filePath)
    {
        File result = null;
        try
        {
            // Only the part before the last separator is treated as a directory: for a/b/c.txt,
            // a/b is created and c.txt is not. The returned File is only a path, and the file
            // itself is not created here.
            int dirIndex = _filePath.lastIndexOf( File.separator);
            // An index of 0 (as in /c.txt) or -1 (no separator) skips directory creation.
            if ( dirIndex > 0 )
            {
                String dirPath = _filePath.substring( 0, dirIndex );
                File dirPathPointer = new File( dirPath );
                // mkdirs() also returns false when the directory already exists, so isDirectory()
                // tells that case apart from a real failure; on failure result stays null.
                boolean bfailed = !dirPathPointer.mkdirs( ) && !dirPathPointer.isDirectory( );
                if ( !bfailed )
                    result = new File( _filePath );
            }
            else
                result = new File( _filePath );
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static String readFile(File _sourceFile, String _linkStr)
    {
        // A missing file and a read error both give an empty string, the same as an empty file.
        String result = "";
        if (( _sourceFile == null ) || ( !_sourceFile.exists() ))
            return result;
        try
        {
            FileInputStream instream = new FileInputStream( _sourceFile );

            try
            {
                InputStreamReader inputreader = new InputStreamReader( instream );
                BufferedReader buffreader = new BufferedReader( inputreader );
                String line = "";
                boolean notFirst = false;
                StringBuilder sb = new StringBuilder( "" );
                try
                {
                    while ( (line = buffreader.readLine()) != null )
                    {
                        // Puts _linkStr between lines but not after the last one: lines a and b
                        // joined with "," give a,b. The original line endings are dropped.
                        if ( notFirst )
                            sb.append( _linkStr );
                        else
                            notFirst = true;
                        sb.append( line );
                    }

                    result = sb.toString();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            finally
            {
                instream.close( );
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean writeFile(File _targetFile, String _content)
    {
        boolean result = false;
        if (_targetFile == null)
            return result;

        try
        {
            if ( !_targetFile.exists() )
            {
                // The result of createNewFile is ignored; FileOutputStream writes from the start
                // and replaces any existing content.
                _targetFile.createNewFile();
            }
            FileOutputStream outStream = new FileOutputStream( _targetFile );
            try
            {
                // getBytes() uses the platform default charset; a null _content throws here, is
                // caught, and gives false.
                outStream.write( _content.getBytes() );
                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                outStream.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isNetworkConnected( ) {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if( cm != null ){
            // From Lollipop on, each Network is queried on its own; older releases use
            // getAllNetworkInfo().
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                Network[] networks = cm.getAllNetworks();
                if( networks != null && networks.length > 0){
                    for( int i = 0 ; i < networks.length ; i ++){
                        if( networks[i] != null ) {
                            NetworkInfo ni = null;
                            try{
                                ni = cm.getNetworkInfo(networks[i]);
                            }catch( Exception e ){
                                e.printStackTrace();
                            }

                            // Returns true as soon as any network is CONNECTED; a network whose
                            // query throws is skipped.
                            if( ni != null && ni.getState() == NetworkInfo.State.CONNECTED){
                                return true;
                            }
                        }
                    }
                }else{
                    return false;
                }
            }else{
                NetworkInfo[] networks = cm.getAllNetworkInfo() ;
                if( networks != null && networks.length > 0){
                    for( int i = 0 ; i < networks.length ; i ++){
                        if( networks[i] != null ) {
                            if( networks[i].getState() == NetworkInfo.State.CONNECTED){
                                return true;
                            }
                        }
                    }
                    return false;

                }else{
                    return false;
                }
            }
        }else{
            return false;
        }
        // Reached when networks exist on Lollipop or later but none of them is connected.
        return false;

    }
    public static String getNetworkType() {
        String networkType = "unknown" ;
        ConnectivityManager connManager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取当前网络类型，无网络时返回 unknown
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            // A type other than Wi-Fi or mobile, for example Ethernet, also maps to unknown.
            switch (activeNetInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    networkType = "wifi" ;
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    networkType = "mobile" ;
                    break;
                default:
                    networkType = "unknown" ;
                    break;
            }

        }
        return networkType;
    }
}
