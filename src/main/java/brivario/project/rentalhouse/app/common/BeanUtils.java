/*
 * Reflection helpers, null-or-empty checks and a case-insensitive map lookup sit beside a small
 * file cache. The cache stores one Serializable object per file name in the app's private storage
 * using Java serialization. saveObject writes, readObject reads, and isExistDataCache and
 * clearDataCache check or delete the same file through Context.getFileStreamPath. Failures come
 * back as false or null rather than as exceptions.
 */
package brivario.project.rentalhouse.app.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BeanUtils {
    /**
     * Returns null when the class cannot be found or loaded, because any exception is swallowed.
     */
    public final static Class loadClass(String s) {
        Class clazz = null;
        try {
            clazz = Class.forName(s);
        } catch (Exception ex) {
        }
        return clazz;
    }

    /**
     * Returns null if s is null, has no accessible no-argument constructor, or the constructor
     * throws.
     */
    public static Object loadInstance(Class s) {
        Object ret = null;
        try {
            ret = s.newInstance();
        } catch (Exception ex) {
        }
        return ret;
    }

    public static boolean emptyArray(Object[] o) {
        return o == null || o.length < 1;
    }

    public final static boolean emptyCollection(Collection o) {
        return o == null || o.size() < 1;
    }

    // 忽略键的大小写取值，返回第一个匹配的值
    public static Object getMapValueIgnoreCase(Map<String, Object> map,
                                                     String key) {
        Object ret = null;
        if (map != null && key != null) {
            Set<String> keys = map.keySet();
            // Walks keys in the map's own iteration order and stops at the first case-insensitive
            // match, so with both "id" and "ID" present the winner depends on that order; a null
            // map or key, or no match, gives null.
            for (Iterator i = keys.iterator(); i.hasNext();) {
                String temp = (String) i.next();
                if (key.equalsIgnoreCase(temp)) {
                    ret = map.get(temp);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 保存对象
     *
     * @param ser
     * @param file
     */
    public static boolean saveObject(Context context, Serializable ser, String file) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Close errors are ignored, including the NullPointerException raised when a
                // stream was never opened.
                oos.close();
            } catch (Exception e) { }
            try {
                fos.close();
            } catch (Exception e) { }
        }
        // Reached only when writing succeeded, since the catch has already returned false on
        // failure.
        return true;
    }

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    public static boolean isExistDataCache(Context context, String cachefile) {
        final File dataFile = context.getFileStreamPath(cachefile);
        return dataFile.exists();
    }

    public static void clearDataCache(Context context, String cachefile){
        final File dataFile = context.getFileStreamPath(cachefile);
        if(dataFile.exists()){
            // The result of delete is ignored.
            dataFile.delete();
        }
    }

    /**
     * 读取对象
     *
     * @param file
     * @return
     */
    public static Serializable readObject(Context context, String file){
        // A missing file returns null without opening any stream.
        if (!isExistDataCache(context,file))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            return (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        }catch (Exception e) {
            e.printStackTrace();
            //反序列化失败 - 删除缓存文件
            if(e instanceof InvalidClassException){
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                // Streams are closed in finally after the read result has been computed, with
                // close errors ignored.
                ois.close();
            } catch (Exception e) { }
            try {
                fis.close();
            } catch (Exception e) { }
        }
        return null;
    }

}
