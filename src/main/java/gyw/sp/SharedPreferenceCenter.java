/*
 * Holds every XML file under the configuration directory as an in-memory map of key to JSON
 * string, loaded once by the static initializer and shared by all callers. set and remove change
 * only that map and mark the file stale in cacheIsLatest, and commit writes the file's map with
 * XStream only while it is stale. Each per-file map serves as the lock for its updates, while the
 * outer synchronized map guards creation of new files. If startup throws, map stays null and every
 * method does nothing, returning null or false.
 */
package gyw.sp;

import com.google.gson.Gson;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import gyw.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SharedPreferenceCenter {
    private static String CONFIG_DIR_NAME = "/configuration";
    private static XStream xStream = new XStream(new DomDriver());
    /**
     * Maps a file name to that file's key-to-JSON map, and is null after a failed startup.
     */
    private static volatile Map <String, HashMap<String,String>> map = null;
    /**
     * Maps a file name to whether memory matches disk, where false means the next commit must
     * write.
     */
    private static volatile Map <String ,Boolean > cacheIsLatest = Collections.synchronizedMap(new HashMap<>());

    static{
        String configFileDir = FileUtil.getCurrentPath() + CONFIG_DIR_NAME;
        try {
            FileUtil.createDirIfNotExist(configFileDir);
            map = Collections.synchronizedMap(new HashMap<>());
            for(File xmlFile : new File(configFileDir).listFiles()){
                // A file that cannot be read is marked false but gets no map entry, so commit
                // reports false for it until set creates one.
                if(readFromXmlFile(xmlFile.getName())){
                    cacheIsLatest.put(xmlFile.getName(),true);
                }else{
                    cacheIsLatest.put(xmlFile.getName(),false);
                }
            }
        }catch(Exception e){
            map = null;
        }
    }

    private static boolean readFromXmlFile(String xmlFileName){
        try(FileInputStream fis =
                    new FileInputStream(FileUtil.getCurrentPath() + CONFIG_DIR_NAME+"/" + xmlFileName)){
            map.put(xmlFileName,(HashMap<String,String>)
                                xStream.fromXML(fis));
            return true;
        }catch(Exception e){
            return false;
        }
    }

    /**
     * please be aware of that key is case-sensitive
     */
    public static void set(String xmlFileName, String key,Object value){
        if(map != null){
            //add some lock to avoid NPE on map.get
            if(map.get(xmlFileName) == null){
                synchronized(map){
                    // This second check under the lock keeps two first callers from replacing each
                    // other's new map.
                    if(map.get(xmlFileName) == null){
                        //first invocation on a file
                        map.put(xmlFileName,new HashMap<>());
                        cacheIsLatest.put(xmlFileName,false);
                    }
                }
            }
            synchronized(map.get(xmlFileName)){
                cacheIsLatest.put(xmlFileName,false);
                map.get(xmlFileName).put(key,new Gson().toJson(value));
            }
        }
    }

    public static boolean commit(String xmlFileName) {
        if (map != null && map.get(xmlFileName) != null) {
            synchronized (map.get(xmlFileName)) {
                // Nothing has changed since the last load or write, so the file is left alone and
                // true is returned.
                if (!cacheIsLatest.get(xmlFileName)) {
                    try (FileOutputStream fos =
                                 new FileOutputStream(FileUtil.createFileIfNotExist(FileUtil.getCurrentPath() + CONFIG_DIR_NAME, xmlFileName))) {
                            xStream.toXML(map.get(xmlFileName), fos);
                            cacheIsLatest.put(xmlFileName, true);
                    } catch (Exception e) {
                        // The flag stays false, so a later commit tries the write again.
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static boolean setAndCommit(String xmlFileName, String key, Object value){
        SharedPreferenceCenter.set(xmlFileName,key,value);
        return SharedPreferenceCenter.commit(xmlFileName);
    }

    public static void remove(String xmlFileName, String key){
        if(map != null && map.get(xmlFileName) != null){
            synchronized(map.get(xmlFileName)) {
                cacheIsLatest.put(xmlFileName,false);
                map.get(xmlFileName).remove(key);
            }
        }
    }

    public static boolean removeAndCommit(String xmlFileName, String key){
        SharedPreferenceCenter.remove(xmlFileName,key);
        return SharedPreferenceCenter.commit(xmlFileName);
    }

    /**
     * @return the value corresponded to the key or null
     */
    public static String get(String xmlFileName, String key){
        if(map != null){
            if(map.get(xmlFileName) == null){
                return null;
            }
            synchronized(map.get(xmlFileName)) {
                // Returns the stored JSON text, for example 105 for an int value, or a quoted
                // string for a String value.
                return map.get(xmlFileName).get(key);
            }
        }
        return null;
    }
}
