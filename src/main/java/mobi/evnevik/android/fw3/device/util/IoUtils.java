package mobi.evnevik.android.fw3.device.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class IoUtils {
    public static InputStream openAsset(AssetManager manager, String name) {
        InputStream is = null;
        if (manager != null && !TextUtils.isEmpty(name)) {
            try {
                is = manager.open(name);
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }
        return is;
    }

    public static InputStream openFile(String path){
        FileInputStream fis=null;
        if (DeviceUtils.isSdCardMounted() && !TextUtils.isEmpty(path)) {
            File file=new File(path);
            try{
                 fis=new FileInputStream(file);
            }catch(Exception e){
                System.out.println(e.getMessage());
            }
          
        }
        return fis;
    }
    
    public static String readString(InputStream in) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        String string = null;
        try {
            byte[] buffer = new byte[1024];
            int readlen;
            while ((readlen = in.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, readlen);
            }
        } catch (IOException e) {
            System.out.println(e.getMessage());
            return null;
        } finally {
            try {
                string = output.toString("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // won't happen
                e.printStackTrace();
            }

            try {
                output.close();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
        }

        return string;
    }

    public static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
