/*
 * Turns a Serializable object into a text string and back: Java serialization writes the bytes,
 * ISO-8859-1 maps each byte to one character, and URL encoding makes the result plain text;
 * deSerialization undoes these steps in reverse order.
 */
package brivario.project.rentalhouse.app.utils;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class BeanUtils {

    public static String serialize(Object object) throws IOException {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(object);
        // ISO-8859-1 maps all 256 byte values to distinct characters, so the bytes survive the
        // trip through a String.
        String mSerialize = URLEncoder.encode(byteArrayOutputStream.toString("ISO-8859-1"), "UTF-8");
        objectOutputStream.close();
        byteArrayOutputStream.close();
        return mSerialize;
    }

    public static Object deSerialization(String mSerialize) throws IOException, ClassNotFoundException {
        // Null or empty input returns null instead of throwing.
        if (TextUtils.isEmpty(mSerialize)) {
            return null;
        }
        String redStr = URLDecoder.decode(mSerialize, "UTF-8");
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes("ISO-8859-1"));
        ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        Object object = objectInputStream.readObject();
        objectInputStream.close();
        byteArrayInputStream.close();

        return object;
    }

}
