/*
 * Copies a bundled default environment XML from raw resources into the app's private files
 * directory on first run. It then parses that private copy with a SAX handler into an Environment,
 * and writeEnvConfigXml serializes an Environment back over the same file. init must run first,
 * because it stores the Context in mContext, which copyConfig, readEnvConfigXML and
 * writeEnvConfigXml use to locate the files directory. After the first run only the private copy
 * is read and written, so edits survive restarts.
 */
package com.belnovel.pms.base.environment;

import android.content.Context;
import android.util.Xml;

import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.pms.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

/**
 * 加载配置文件xml
 */
public class EnvConfigLoader {

    private static Properties prop;
    public static String TAG = "EnvConfigLoader";
    /**
     * Name of the file inside getFilesDir(); copy, read and write all use it, so they always touch
     * the same file.
     */
    public static String FileName = "environment_config.xml";
    /**
     * Set by init and read by the other static methods here and by PropUtil.copyConfig, so any of
     * them called before init finds it null.
     */
    public static Context mContext;



    /**
     * The Context is stored before copying because copyConfig takes the files directory from
     * mContext. Copying before reading means the file already exists on the first run.
     */
    public static Environment init(Context context) {
        mContext = context;
        copyConfig(context, FileName);
        return readEnvConfigXML(context);
    }


    /**
     * 首次运行时把raw中的默认环境配置拷贝到应用私有目录
     */
    private static void copyConfig(Context context, String fileName) {
        // Because of this check the raw default is copied only once, so values saved later by
        // writeEnvConfigXml are kept and a changed raw resource is not picked up while the private
        // copy exists.
        if (new File(mContext.getFilesDir(), fileName).exists()) {
            CjiaLog.i(TAG, "配置文件已经存在,无需拷贝");
            return;
        }
        CjiaLog.i(TAG, "读取默认位置配置文件");
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getResources().openRawResource(R.raw.environment_config);
            File to = new File(mContext.getFilesDir(), fileName);
            fos = new FileOutputStream(to);
            int byteCount;
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks and writes only byteCount bytes, since the last read may
            // fill the buffer only partly; a 2500-byte resource is written as 1024, 1024 and 452
            // bytes.
            while ((byteCount = is.read(buf)) != -1) {
                fos.write(buf, 0, byteCount);
            }

        } catch (IOException e) {
            // A failed copy is only printed, so init still goes on to read whatever file is
            // present.
            e.printStackTrace();
        } finally {
            try {
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }



    /**
     * 从应用私有目录解析环境配置xml
     */
    public static Environment readEnvConfigXML(Context context) {
        // Kept as the return value when opening or parsing fails, so callers still get a non-null
        // Environment.
        Environment environment = new Environment();
        try {
            // 加载
            InputStream inputStream = mContext.openFileInput(FileName);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            SaxEnvConfigXml handler = new SaxEnvConfigXml();
            parser.parse(inputStream, handler);
            inputStream.close();
            // The handler's result replaces the default only after the whole document has parsed
            // without an exception.
            environment = handler.getEnvironment();

        } catch (Exception e) {
            // Any exception, such as a missing file or malformed XML, is logged and the empty
            // default is returned.
            CjiaLog.e(TAG, "xml解析异常！-- " + e.getMessage());
            return environment;
        }


        return environment;
    }

    /**
     * 向应用私有目录下的XML配置文件写入环境配置
     */
    public static boolean writeEnvConfigXml(Environment environment) {

        // The platform line separator is written as text between elements, one element per line.
        String line = System.getProperty("line.separator");
        try {
            // FileOutputStream without the append flag truncates the file, so each call rewrites
            // the whole configuration.
            File to = new File(mContext.getFilesDir(), FileName);
            FileOutputStream fos = new FileOutputStream(to);
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(fos, "utf-8");
            xmlSerializer.startDocument("utf-8", true);
            changeLine(xmlSerializer, line);
            // Root element "xml" holds the current environment name and then six group elements.
            // This is the file that readEnvConfigXML parses back.
            xmlSerializer.startTag(null, "xml");
            changeLine(xmlSerializer, line);
            xmlSerializer.startTag(null, "Environment");    //当前环境
            xmlSerializer.text(environment.getCurrEnvironment());
            xmlSerializer.endTag(null, "Environment");
            changeLine(xmlSerializer, line);

            xmlSerializer.startTag(null, "ServerURL");
            changeLine(xmlSerializer, line);
            for (EnvConfing serverURL : environment.getServerURLs()) {
                xmlSerializer.startTag(null, serverURL.getConfigTitle());
                xmlSerializer.text(serverURL.getConfigValue());
                xmlSerializer.endTag(null, serverURL.getConfigTitle());
                changeLine(xmlSerializer, line);
            }
            xmlSerializer.endTag(null, "ServerURL");
            changeLine(xmlSerializer, line);

            xmlSerializer.startTag(null, "SecurityURL");
            changeLine(xmlSerializer, line);
            for (EnvConfing securityURL : environment.getSecurityURLs()) {
                xmlSerializer.startTag(null, securityURL.getConfigTitle());
                xmlSerializer.text(securityURL.getConfigValue());
                xmlSerializer.endTag(null, securityURL.getConfigTitle());
                changeLine(xmlSerializer, line);
            }
            xmlSerializer.endTag(null, "SecurityURL");
            changeLine(xmlSerializer, line);

            xmlSerializer.startTag(null, "ImageURL");
            changeLine(xmlSerializer, line);
            for (EnvConfing imageURL : environment.getImageURLs()) {
                xmlSerializer.startTag(null, imageURL.getConfigTitle());
                xmlSerializer.text(imageURL.getConfigValue());
                xmlSerializer.endTag(null, imageURL.getConfigTitle());
                changeLine(xmlSerializer, line);
            }
            xmlSerializer.endTag(null, "ImageURL");
            changeLine(xmlSerializer, line);

            xmlSerializer.startTag(null, "MessageCollectorServerURL");
            changeLine(xmlSerializer, line);
            for (EnvConfing messageCollectorServerURL : environment.getMessageCollectorServerURLs()) {
                xmlSerializer.startTag(null, messageCollectorServerURL.getConfigTitle());
                xmlSerializer.text(messageCollectorServerURL.getConfigValue());
                xmlSerializer.endTag(null, messageCollectorServerURL.getConfigTitle());
                changeLine(xmlSerializer, line);
            }
            xmlSerializer.endTag(null, "MessageCollectorServerURL");
            changeLine(xmlSerializer, line);

            xmlSerializer.startTag(null, "MainServerURL");
            changeLine(xmlSerializer, line);
            for (EnvConfing mainServerURL : environment.getMainServerURLs()) {
                xmlSerializer.startTag(null, mainServerURL.getConfigTitle());
                xmlSerializer.text(mainServerURL.getConfigValue());
                xmlSerializer.endTag(null, mainServerURL.getConfigTitle());
                changeLine(xmlSerializer, line);
            }
            xmlSerializer.endTag(null, "MainServerURL");
            changeLine(xmlSerializer, line);

            xmlSerializer.startTag(null, "H5ServerURL");
            changeLine(xmlSerializer, line);
            for (EnvConfing h5ServerURL : environment.getH5ServerURLs()) {
                xmlSerializer.startTag(null, h5ServerURL.getConfigTitle());
                xmlSerializer.text(h5ServerURL.getConfigValue());
                xmlSerializer.endTag(null, h5ServerURL.getConfigTitle());
                changeLine(xmlSerializer, line);
            }
            xmlSerializer.endTag(null, "H5ServerURL");
            changeLine(xmlSerializer, line);

            xmlSerializer.endTag(null, "xml");
            changeLine(xmlSerializer, line);
            xmlSerializer.endDocument();
            fos.close();
        } catch (Exception e) {
            // Any failure returns false. Because the file was already truncated, it may be left
            // only partly written.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * An IOException while writing the separator is only logged, so the caller keeps serializing.
     */
    public static void changeLine(XmlSerializer xmlSerializer, String line) {
        try {
            xmlSerializer.text(line);
        } catch (IOException e) {
            CjiaLog.e(TAG, e.getMessage());
        }
    }

}
