/*
 * Serializable record of a class album: two text fields, a count and a debugging string form.
 */
package net.obbelor.teacher.entities;

import java.io.Serializable;

public class ClassAlbumEntity implements Serializable {
    private static final long serialVersionUID = 3121603733036226597L;
    public String cid;
    public String cname;
    public int count;

    /**
     * Builds a single-line dump that quotes cid and cname, so a null prints as 'null' in quotes,
     * and prints count bare.
     */
    @Override
    public String toString() {
        return "ClassAlbumEntity{" +
                "cid='" + cid + '\'' +
                ", cname='" + cname + '\'' +
                ", count=" + count +
                '}';
    }
}
