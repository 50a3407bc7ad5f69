/*
 * Turns XML text or a UTF-8 stream into one object of a class the caller gives, using reflection,
 * and reads a stream into a string. Each getBean walks the document with a pull parser and makes
 * an instance either at document start or at each tag named root. For every later start tag whose
 * name equals a public field, it copies the element text into that field. If no tag matched a
 * field the result is null, and any parser or instantiation failure is rethrown as
 * SolviVoNetException. parseXML only logs the text of a fixed set of tags and returns nothing.
 */
package cn.com.pelveno.fang_com.utils;

import android.util.Log;
import android.util.Xml;

import cn.com.pelveno.fang_com.net.SolviVoNetException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

/**
 * xml解析
 */
public class XmlParserManager {


    /**
     * 取得xml中的单个Bean对象（请使用<T> T getBean(String xml, String root,Class<T> clazz)方法）
     *
     * @param xml
     * @param clazz
     * @return T
     * @throws Exception
     */
    public static <T> T getBean(String xml, Class<T> clazz) throws Exception {
        T bean = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            StringReader sr = new StringReader(xml);
            parser.setInput(sr);
            int eventCode = parser.getEventType();
            int nodecount = 0;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if(bean!=null){
                            try{
                                // getField finds only public fields, including inherited ones. A
                                // tag with no such field throws NoSuchFieldException, which the
                                // empty catch below swallows so parsing carries on.
                                Field field = bean.getClass().getField(nodeName);
                                if(field!=null){
                                    // Counted before the value is set, so a field whose type
                                    // cannot take a String still counts as a match even though its
                                    // set fails silently.
                                    nodecount++;
                                    field.setAccessible(true);
                                    try{
                                        // nextText returns the element's text and leaves the
                                        // parser on its end tag. It throws when the element
                                        // contains child elements, and the fallback then stores
                                        // whatever getText returns at that point.
                                        field.set(bean, parser.nextText());
                                    }catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            }catch (Exception e) {

                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        // The bean exists from the first event, so every matching tag anywhere in
                        // the document, nested or not, fills it. A later tag with the same name
                        // overwrites the earlier value.
                        bean = clazz.newInstance();
                        break;
                }
                eventCode = parser.next();
            }
            // Example: for <a><x>1</x></a> and a class with no public field x, nodecount stays 0
            // and null is returned even though an instance was made.
            if (nodecount == 0) {
                bean = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or instantiation failure reaches the caller as SolviVoNetException.
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return bean;
    }

    /**
     * 取得xml中的单个Bean对象
     *
     * @param xml
     * @param root
     * @param clazz
     * @return T
     * @throws Exception
     */
    public static <T> T getBean(String xml, String root, Class<T> clazz) throws Exception {
        T bean = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            StringReader sr = new StringReader(xml);
            parser.setInput(sr);
            int eventCode = parser.getEventType();
            int nodecount = 0;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if(bean!=null){
                            try{
                                // The root tag itself is checked against the current bean before a
                                // new one is made, so tags before the first root are ignored.
                                Field field = bean.getClass().getField(nodeName);
                                if(field!=null){
                                    field.setAccessible(true);
                                    nodecount++;
                                    try{
                                        field.set(bean, parser.nextText());
                                    }
                                    catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            }
                            catch (Exception e) {

                            }
                        }
                        // Each occurrence of root creates a fresh instance. With two root elements
                        // the fields of the second are returned and those of the first are lost,
                        // while nodecount still counts both. A null root never matches, so the
                        // result is then null.
                        if (nodeName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;

                }
                eventCode = parser.next();
            }
            if (nodecount == 0) {
                bean = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        return bean;
    }

    /**
     * 取得xml中的单个Bean对象
     *
     * @param in
     * @param root
     * @param clazz
     * @return T
     * @throws Exception
     */
    public static <T> T getBean(InputStream in, String root, Class<T> clazz) throws Exception {
        T bean = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            // Same logic as the string version with root, but the parser is given UTF-8 as the
            // stream's encoding.
            parser.setInput(in, "UTF-8");
            int eventCode = parser.getEventType();
            int nodecount = 0;
            while (eventCode != XmlPullParser.END_DOCUMENT) {
                switch (eventCode) {
                    case XmlPullParser.START_TAG:
                        String nodeName = parser.getName();
                        if(bean!=null){
                            try{
                                Field field = bean.getClass().getField(nodeName);
                                if(field!=null){
                                    field.setAccessible(true);
                                    nodecount++;
                                    try{
                                        field.set(bean, parser.nextText());
                                    }
                                    catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            }
                            catch (Exception e) {
                            }
                        }

                        if (nodeName.equals(root)) {
                            bean = clazz.newInstance();
                        }
                        break;
                }
                eventCode = parser.next();
            }
            if (nodecount == 0) {
                bean = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SolviVoNetException(e.getMessage(), e);
        }
        finally{
            // The stream is closed here whether parsing succeeded or failed, so callers cannot
            // read from it afterwards. A failure to close is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bean;
    }

    /**
     *从InputStream读取文本
     *
     * @param in
     * @return String
     */
    public static String getStringByStream(InputStream in) {
        String content = null;
        try{
            // Returns null instead of throwing when reading or decoding fails or memory runs out.
            // The caller keeps ownership of the stream, which is not closed here.
            BufferedReader reader = new BufferedReader(new InputStreamReader( in, "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null){
                // readLine strips line ends, so every line, the last one included, gets back a
                // single newline.
                sb.append(line+ "\n");
            }
            content = sb.toString();
            // Collapses pairs of newlines, so "a\n\nb\n" becomes "a\nb\n". Matches don't overlap,
            // so three newlines in a row become two.
            content = content.replaceAll("\n\n", "\n");
        }
        catch(OutOfMemoryError e){
            System.gc();
        }
        catch (Exception e) {
        }
        return content;

    }


    /**
     * Logs the text of username, isopen, dnd, voicetips, shaketips, timeflag and remind tags under
     * the log tag "tssc", matching names without regard to case. Tags named flag and value are
     * matched but do nothing. key holds only the last text read, and errors are printed and
     * swallowed.
     */
    private void parseXML(String strXml) {
        //实例化一个XmlPullParser对象
        XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例

        try {

            StringReader sr = new StringReader(strXml);
            //设置解析的数据源
            parser.setInput(sr);
            int eventType = parser.getEventType();     //获取事件类型,开始获取时的事件类型是文档开始事件
            String key = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:   //如果是开始标签
                        String tagName = parser.getName();  //获取开始节点的名称
                        if(tagName.equalsIgnoreCase("flag")){
                        }
                        if(tagName.equalsIgnoreCase("value")){
                        }
                        if(tagName.equalsIgnoreCase("username")){
                            // nextText moves the parser to this element's end tag, so
                            // parser.next() below continues after the element.
                            key = parser.nextText();
                            Log.i("tssc", "username:" + key);
                        }
                        if(tagName.equalsIgnoreCase("isopen")){
                            key = parser.nextText();
                            Log.i("tssc", "isopen:" + key);
                        }
                        if(tagName.equalsIgnoreCase("dnd")){
                            key = parser.nextText();
                            Log.i("tssc", "dnd:" + key);
                        }
                        if(tagName.equalsIgnoreCase("voicetips")){
                            key = parser.nextText();
                            Log.i("tssc", "voicetips:" + key);
                        }
                        if(tagName.equalsIgnoreCase("shaketips")){
                            key = parser.nextText();
                            Log.i("tssc", "shaketips:" + key);
                        }
                        if(tagName.equalsIgnoreCase("timeflag")){
                            key = parser.nextText();
                            Log.i("tssc", "timeflag:" + key);
                        }
                        if(tagName.equalsIgnoreCase("remind")){
                            key = parser.nextText();
                            Log.i("tssc", "remind:" + key);
                        }
                        break;
                    case XmlPullParser.END_TAG: //结束标签
                        break;
                    default:
                        break;
                }
                //如果xml没有结束，则导航到下一个节点
                eventType = parser.next();
            }
            sr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
