// Stand-in for the Zentaria host API: the element nodes of the model, by tag.
package com.zentaria.model.internal;

public class ElemList extends ModelEntityList<Element> {
    public ElemList() {
        super(Element::new);
    }
}
