/*
 * Collects a descriptor's elements into parallel lists indexed by declaration order, rejecting
 * duplicate names through a companion set; SerialDescriptorImpl later copies those lists into
 * arrays.
 */
package app.model;

import app.collections.EmptyList;
import app.json.ElementBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** A mutable builder collecting the elements of a descriptor. */
public final class DescriptorBuilder {
    public final String serialName;
    
    /*
     * The lists below hold information for each declared element
     * with corresponding indices.
     */
    public final ArrayList<String> elementNames;
    
    /**
     * Only used to detect duplicate names; the order is kept in elementNames.
     */
    public final HashSet<String> elementNameSet;
    
    public final ArrayList<ElementBuilder> elementBuilders;
    
    public final ArrayList<List> elementAnnotations;
    
    public final ArrayList<Boolean> elementOptional;
    
    public DescriptorBuilder(String serialName) {
        this.serialName = serialName;
        elementNames = new ArrayList<>();
        elementNameSet = new HashSet<>();
        elementBuilders = new ArrayList<>();
        elementAnnotations = new ArrayList<>();
        elementOptional = new ArrayList<>();
    }
    
    /**
     * The duplicate check comes first, so a rejected name leaves all four lists unchanged and
     * their sizes equal. Example: adding id twice to a builder named Foo throws with Element with
     * name 'id' is already registered in Foo. Every added element gets empty annotations and is
     * marked not optional.
     */
    public static void addElement(DescriptorBuilder descriptorBuilder, String name, ElementBuilder descriptor) {
        EmptyList annotations = EmptyList.INSTANCE;
        boolean isNew = descriptorBuilder.elementNameSet.add(name);
        if (!(isNew)) {
            String message = "Element with name \'" + name + "\' is already registered in " + descriptorBuilder.serialName;
            throw new IllegalArgumentException(message);
        }
        descriptorBuilder.elementNames.add(name);
        descriptorBuilder.elementBuilders.add(descriptor);
        descriptorBuilder.elementAnnotations.add(annotations);
        Boolean bool = false;
        descriptorBuilder.elementOptional.add(bool);
    }
}
