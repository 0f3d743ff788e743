// Small replacement for ksoap2-android's SoapObject (org.ksoap2.serialization), which no registry
// serves: the method call of a SOAP request.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * The method call of a SOAP request: its namespace, its name and the named parameters in the
 * order they were added.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<>();
    final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Adds a parameter; the value is sent as its text, null as an empty element.
     */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
