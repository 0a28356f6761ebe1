/*
 * Pairs a decoded Bitmap with a caption, a selection state and a record of where it came from, so
 * that joint photos, operators, machines and activity-supplied bitmaps can all be shown and picked
 * through one type. Each constructor copies the source's id and runtime class string, takes the
 * caption from a description or name field, and decodes the source's byte array. When decoding
 * yields null, the image field stays null. Every constructor sets tag to 999, and all but the
 * MyMachine one make the item selectable.
 */
package com.renviren.datalogger6.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renviren.datalogger6.model.data.dao.JointCompletionPhoto;
import com.renviren.datalogger6.model.data.dao.JointSetupPhoto;
import com.renviren.datalogger6.model.data.dao.MyMachine;
import com.renviren.datalogger6.model.data.dao.Operator;

public class AnnotatedImage {
    Bitmap image;
    String annotation;
    Integer tag;
    String parentClass;
    // can be null
    Integer parentId;
    boolean selected;
    boolean isSelectable;

    public AnnotatedImage(JointSetupPhoto jsp, boolean selected) {
        // Holds Class.toString(), e.g. "class
        // com.renviren.datalogger6.model.data.dao.JointSetupPhoto", not the simple name, so
        // comparisons must use that same form.
        parentClass = jsp.getClass().toString();
        parentId = jsp.getId();
        // decodeByteArray returns null for bytes it cannot decode. Reading the array's length here
        // requires getImage() to be non-null, whereas the Operator and MyMachine constructors
        // check for that first.
        Bitmap bm = BitmapFactory.decodeByteArray(jsp.getImage(), 0, jsp.getImage().length);
        if (bm != null) {
            image = bm;
        }
        annotation = jsp.getDescription();
        // Every constructor starts tag at 999, and only setTag changes it.
        tag = 999;
        this.selected = selected;
        this.isSelectable = true;
    }

    public AnnotatedImage(JointCompletionPhoto jsp, boolean selected) {
        parentClass = jsp.getClass().toString();
        parentId = jsp.getId();
        Bitmap bm = BitmapFactory.decodeByteArray(jsp.getImage(), 0, jsp.getImage().length);
        if (bm != null) {
            image = bm;
        }
        annotation = jsp.getDescription();
        tag = 999;
        this.selected = selected;
        this.isSelectable = true;
    }

    public AnnotatedImage(Operator operator, boolean selected) {
        parentClass = operator.getClass().toString();
        parentId = operator.getId();
        Bitmap bm;
        // A null or empty image array skips decoding, so an operator without a photo still gets an
        // item whose image is null.
        if (operator.getImage() != null && operator.getImage().length>0) {
            bm = BitmapFactory.decodeByteArray(operator.getImage(), 0, operator.getImage().length);
        } else {
            bm = null;
        }
        if (bm != null) {
            image = bm;
        }
        annotation = operator.getOperatorName();
        tag = 999;
        this.selected = selected;
        this.isSelectable = true;
    }

    /**
     * Unlike the other constructors, this one lets the caller mark the item as not selectable.
     */
    public AnnotatedImage(MyMachine machine, boolean selected, boolean isSelectable) {
        parentClass = machine.getClass().toString();
        parentId = machine.getId();
        Bitmap bm;

        // This is the same null-then-empty check as the Operator constructor, split into nested
        // ifs, and both fallbacks leave bm null.
        if ( machine.getImage() != null ) {
            if (machine.getImage().length>0) {
                bm = BitmapFactory.decodeByteArray(machine.getImage(), 0, machine.getImage().length);
            } else {
                bm = null;
            }
        } else {
            bm = null;
        }
        if (bm != null) {
            image = bm;
        }
        annotation = machine.getMachineDescription();
        tag = 999;
        this.selected = selected;
        this.isSelectable = isSelectable;
    }

    // the parent is identified by the activity class only; there is no parent id
    public AnnotatedImage(Bitmap paramImage, Activity parentActivity, boolean selected) {
        parentClass = parentActivity.getClass().toString();
        parentId = null;
        // A null paramImage leaves image at its default of null.
        if (paramImage!=null)
            image = paramImage;
        // The caption is empty rather than null, so getAnnotation gives a non-null string for
        // activity images.
        annotation = "";
        tag = 999;
        this.selected = selected;
        this.isSelectable = true;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getAnnotation() {
        return annotation;
    }

    public void setAnnotation(String annotation) {
        this.annotation = annotation;
    }

    public Integer getTag() {
        return tag;
    }

    @SuppressWarnings("unused")
    public void setTag(Integer tag) {
        this.tag = tag;
    }

    public String getParentClass() {
        return parentClass;
    }

    @SuppressWarnings("unused")
    public void setParentClass(String parentClass) {
        this.parentClass = parentClass;
    }

    public Integer getParentId() {
        return parentId;
    }

    @SuppressWarnings("unused")
    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public boolean isSelected() {
        return selected;
    }

    @SuppressWarnings("unused")
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
