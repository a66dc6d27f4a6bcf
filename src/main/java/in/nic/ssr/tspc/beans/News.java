/*
 * Holds one news entry as strings (serial, sequence, text, date) plus an optional bitmap, chosen
 * by which constructor is called.
 */
package in.nic.ssr.tspc.beans;

import android.graphics.Bitmap;

public class News {
    private Bitmap image;
    public Bitmap getImage() {
        return image;
    }

    private String sno,seqno,news,date;
    public String getSno() {
        return sno;
    }
    public String getSeqno() {
        return seqno;
    }
    public String getNews() {
        return news;
    }
    public String getDate() {
        return date;
    }


    /**
     * Leaves image null, so getImage returns null for entries built this way, as NewsMediaActivity
     * builds them.
     */
    public News(String sno, String seqno, String news, String date) {
        this.sno = sno;
        this.seqno = seqno;
        this.news = news;
        this.date = date;

    }
    public News(String sno, String seqno, String news, String date,Bitmap image) {
        this.sno = sno;
        this.seqno = seqno;
        this.news = news;
        this.date = date;
        this.image=image;

    }

}
