/*
 * Lets the user drill down through a locally stored address hierarchy and return the chosen path
 * to the caller. On start it reads the top level (parent id "0") from the CAddress table; if that
 * table does not exist yet, it first fills it from the bundled city XML on a worker thread. Each
 * list tap records the tapped id and name, then either shows that entry's children or finishes
 * with the collected pairs. Every list change goes through addresshandler, which rebuilds the
 * adapter from the message's list, or shows a toast when that list is null.
 */
package net.obbelor.teacher;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.obbelor.teacher.adapter.ChooseAddressAdapter;
import net.obbelor.teacher.db.CAddress;
import net.obbelor.teacher.entities.Join_CAddressEntity;
import net.obbelor.teacher.utils.Properties;

/**
 * Lets the user pick an address level by level (up to three levels).
 */
public class ChooseAddressActivity extends PortraitBaseActivity {

    private ImageView ivBack;
    private ListView addresslist;
    private CAddress caddress;
    /**
     * Entries currently shown; row positions in click events index into this list.
     */
    private ArrayList<Join_CAddressEntity> list_address;
    private final int UPDATEADDRESS = 0;
    /**
     * Chosen {cid, name} pairs in tap order, sent back as the "checkaddress" extra.
     */
    private ArrayList<String[]> checkaddress = new ArrayList<String[]>();
    /**
     * Count of levels already descended below the top level; it only reaches 2, so at most three
     * pairs are collected.
     */
    private int depth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseaddress);
        addresslist = (ListView) findViewById(R.id.addresslist);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        InitValues();
        initViewsEvent();
    }

    private void initViewsEvent() {
        addresslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // The tapped pair is recorded before the child lookup, so it is included whether
                // the activity descends or finishes.
                String pcid = list_address.get(arg2).getCid();
                String[] checka = new String[]{list_address.get(arg2).getCid(), list_address.get(arg2).getName()};
                checkaddress.add(checka);
                list_address = caddress.getAddressList(pcid);
                // The activity descends only while children exist and depth is 0 or 1. For
                // example, a tap at depth 0 with children moves to depth 1; a tap at depth 2
                // always finishes, leaving three pairs.
                if (list_address != null && list_address.size() > 0 && depth < 2) {
                    Message msg = new Message();
                    msg.what = UPDATEADDRESS;
                    msg.obj = list_address;
                    addresshandler.sendMessage(msg);
                    depth++;
                    return;
                } else {
                    // Pads a two-level path with an empty pair so the result still holds three
                    // entries. A top-level entry with no children finishes with a single pair.
                    if (depth == 1) {
                        checkaddress.add(new String[]{"", ""});
                    }
                    Intent i = new Intent(ChooseAddressActivity.this, JoinPreschoolActivity.class);
                    i.putExtra("checkaddress", checkaddress);
                    setResult(Properties.JOIN_ADDRESS_CHOOSE, i);
                    finish();
                }
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    private void InitValues() {
        caddress = new CAddress(dbHelper);
        if (caddress.exits()) {
            // This local shadows the field; the handler sets the field from the message object.
            ArrayList<Join_CAddressEntity> list_address = getAddressList("0");
            // Calls handleMessage directly, so the first list is bound synchronously inside
            // onCreate.
            addresshandler.handleMessage(addresshandler.obtainMessage(UPDATEADDRESS, list_address));
        } else {
            showProgressDialog(this, "", getResources().getString(R.string.loaddingdata), new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getCity();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (topProgressDialog != null) {
                            topProgressDialog.dismiss();
                        }
                        // An empty message carries a null obj, so the handler shows the failure
                        // toast.
                        addresshandler.sendEmptyMessage(UPDATEADDRESS);
                    }
                }
            }));
        }
    }

    /**
     * Each "I" tag's first attribute is used as its id and its second as its name. The tag's
     * nesting depth sets its level: depth 2 is top level with parent "0", and depths 3 and 4 take
     * the most recent id seen one level up. For example, I(a) containing I(c) containing I(e)
     * saves rows with parents "0", a and c.
     */
    public void getCity() throws Exception {
        Join_CAddressEntity ce;
        XmlResourceParser xrp = getResources().getXml(R.xml.city);
        try {
        String pcid1 = "";
        String pcid2 = "";
        while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                if ("I".equals(xrp.getName()) && xrp.getDepth() == 2) {
                    ce = new Join_CAddressEntity();
                    ce.Cid = (xrp.getAttributeValue(0));
                    ce.Name = (xrp.getAttributeValue(1));
                    ce.PCid = ("0");
                    pcid1 = xrp.getAttributeValue(0);
                    caddress.saveCaddress(ce);
                } else if ("I".equals(xrp.getName()) && xrp.getDepth() == 3) {
                    ce = new Join_CAddressEntity();
                    ce.Cid = (xrp.getAttributeValue(0));
                    ce.Name = (xrp.getAttributeValue(1));
                    ce.PCid = pcid1;
                    caddress.saveCaddress(ce);
                    pcid2 = xrp.getAttributeValue(0);
                } else if ("I".equals(xrp.getName()) && xrp.getDepth() == 4) {
                    ce = new Join_CAddressEntity();
                    ce.Cid = (xrp.getAttributeValue(0));
                    ce.Name = (xrp.getAttributeValue(1));
                    ce.PCid = pcid2;
                    caddress.saveCaddress(ce);
                }
            }
            // The parser is advanced after every event, not only start tags, so the loop reaches
            // END_DOCUMENT.
            xrp.next();
        }
        } finally {
            xrp.close();
        }
        ArrayList<Join_CAddressEntity> list = getAddressList("0");
        if (topProgressDialog != null) {
            topProgressDialog.dismiss();
        }
        // The top-level list is posted to the handler, which binds it on the handler's thread
        // instead of this worker thread.
        Message msg = new Message();
        msg.what = UPDATEADDRESS;
        msg.obj = list;
        addresshandler.sendMessage(msg);
    }

    private ArrayList<Join_CAddressEntity> getAddressList(String pcid) {
        return caddress.getAddressList(pcid);
    }

    Handler addresshandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replaces the field with the message's list.
            list_address = (ArrayList<Join_CAddressEntity>) msg.obj;
            if (list_address != null) {
                ChooseAddressAdapter adapter = new ChooseAddressAdapter(list_address, ChooseAddressActivity.this);
                addresslist.setAdapter(adapter);
            } else {
                Toast.makeText(ChooseAddressActivity.this, "获取地址失败", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

}
