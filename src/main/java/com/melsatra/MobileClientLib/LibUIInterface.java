/*
 * Object the native layer calls back into once the constructor has run its native initialisation.
 * Native code can then start or finish the UI and load or save a configuration kept as list.xml in
 * a folder on external storage.
 */
package com.melsatra.MobileClientLib;

import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LibUIInterface
{
    /**
     * Ends with a slash, so appending the file name gives the full file path.
     */
    String xmlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aurine/";

    /**
     * 初始化native层的UI接口<br>
     */
    public LibUIInterface()
    {
        nativeInitUIInterface();
    }

    /**
     * 该接口被native层调用，用于界面初始化以及相关操作<br>
     */
    public boolean javaUIInterfaceInit() {
        System.out.println("javaUIInterfaceInit");
        // Only logs a line and reports false; no other start-up work happens here.
        return false;
    }

    /**
     * 该接口被native层调用，用于界面反初始化以及相关操作<br>
     */
    public void javaUIInterfaceFinish() {
        System.out.println("javaUIInterfaceFinish");
    }

    /**
     * 读取保存的list.xml配置内容，读取失败时返回空字符串<br>
     */
    public String javaUIGetConfigureXml()
    {
        String  strUtf8 = "";
        try
        {
            FileInputStream fis = new FileInputStream(xmlPath + "list.xml");
            ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
            byte[] buf = new byte[2048];
            int len = 0;
            // Reads in chunks of up to 2048 bytes into a growing buffer until read returns -1 at
            // end of file.
            while ((len = fis.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            fis.close();
            byte[] data = baos.toByteArray();
            // The bytes are decoded with the platform's default charset, so the file must be
            // stored in that encoding.
            strUtf8 = new String(data);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return strUtf8;
    }

    /**
     * 将配置内容保存为list.xml文件<br>
     */
    public boolean javaUISetConfigureXml(byte[] pBuf, int nLen) {
        System.out.println("javaUISetConfigureXml " + pBuf + ":" + nLen);
        BufferedOutputStream bos = null;
        boolean saved = true;
        try
        {
            File dir = new File(xmlPath);
            File file = new File(xmlPath + "list.xml");
            if (!dir.exists())
            {
                // mkdir makes only the last folder level. If the folder still does not exist,
                // opening the stream below throws and the method returns false.
                dir.mkdir();
            }

            // createNewFile returns false when the file already exists. Either way, the stream
            // opened below truncates the file and overwrites it.
            if (file.createNewFile())
            {
                System.out.println("createNewFile success");
            }

            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(pBuf);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            saved = false;
        }
        finally
        {
            // Closing also flushes the buffered bytes. A failure here means the content may not
            // have reached the file, so it is reported as false too.
            if (bos != null)
            {
                try
                {
                    bos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    saved = false;
                }
            }
        }

        // Returns false if creating, writing or closing the file failed.
        return saved;
    }

    public native void nativeInitUIInterface();
}
