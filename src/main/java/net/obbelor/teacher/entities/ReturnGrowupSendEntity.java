/*
 * Holds a reply made of a result code, a message and a nested Query object. The Query object
 * carries two id strings, nid and tid, taken from the JSON key query.
 */
package net.obbelor.teacher.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 上传成功家园联系并且有推送信息
 */

public class ReturnGrowupSendEntity implements Serializable {

    private static final long serialVersionUID = -7546107974878699410L;
    public int result;
    public String message;
    @SerializedName("query")
    public Query query;

    @Override
    public String toString() {
        return "ReturnGrowupSendEntity{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", query=" + query +
                '}';
    }

    /**
     * The fields are package-private and have no getters, so code outside this package can read
     * them only through toString.
     */
    static class Query implements Serializable {

        private static final long serialVersionUID = -5731237127746394385L;

        String nid;
        String tid;

        @Override
        public String toString() {
            return "Query{" +
                    "nid='" + nid + '\'' +
                    ", tid='" + tid + '\'' +
                    '}';
        }
    }
}
