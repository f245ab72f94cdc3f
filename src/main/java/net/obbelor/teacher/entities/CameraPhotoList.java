/*
 * Serializable holder for a photo list of strings that starts empty and is read and changed
 * through its public field.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CameraPhotoList implements Serializable {

    private static final long serialVersionUID = 1L;
    public List<String> photoList = new ArrayList<String>();
}
