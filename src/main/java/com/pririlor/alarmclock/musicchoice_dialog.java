/*
 * Shows a dialog with four tabs, each a page of a ViewPager holding a list of track titles from
 * one of four music sources, and hands the JSON object of a tapped track to a callback supplied by
 * the caller. onCreate links the tab labels and the pager both ways: tapping a label turns the
 * pager, and each page change recolors the labels and moves the indicator image. The lists start
 * empty. A worker thread asks the music player held by Application for four JSON lists, turns each
 * into an array of titles, and posts new adapters back through mhandler. Click listeners index
 * into the same JSONArray fields the titles came from, so a row's position matches its track
 * object.
 */
package com.pririlor.alarmclock;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Dialog that is also the click listener for the four tab labels. Pages are indexed 0 local, 1
 * tf, 2 udisk and 3 online throughout, and the JSON source numbers 1 to 4 follow the same order.
 */
public class musicchoice_dialog extends Dialog implements View.OnClickListener {
    TextView tv_local_music,tv_tf_music,tv_udisk_music,tv_online_music;
    ListView listview_local,listview_tf,listview_udisk,listview_online;
    /**
     * The title arrays start as empty arrays so that adapters built in onCreate before the worker
     * finishes show zero rows instead of failing on null. The worker replaces each one with an
     * array sized to its JSON list.
     */
    String[] locallist=new String[0];
    String[] tflist=new String[0];
    String[] udisklist=new String[0];
    String[] onlinelist=new String[0];
    /**
     * The raw lists from the music player are kept so that a click on row n can return the n-th
     * JSON object. They stay null until the worker thread parses them, and they are written on
     * that thread but read by click listeners on the UI thread.
     */
    JSONArray jsonArray_local;
    JSONArray jsonArray_tf;
    JSONArray jsonArray_udisk;
    JSONArray jsonArray_online;
    ViewPager viewpager;
    private List<View> viewsmusic=new ArrayList();
    private MyViewPagerAdapter pagerAdapter;
    /**
     * Plain adapters. The worker reassigns them only on the smaller-screen branch; the
     * larger-screen branch sets anonymous adapters directly on the lists without storing them.
     */
    ArrayAdapter<String> adapter_local;
    ArrayAdapter<String> adapter_tf;
    ArrayAdapter<String> adapter_udisk;
    ArrayAdapter<String> adapter_online;
    ImageView local_state_img,tf_img,udisk_img,online_img;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs the
     * dialog. The worker uses it so that list views are only changed on that thread.
     */
    Handler mhandler=new Handler();
    Context mcontext;
    /**
     * Callback for a tapped track. Only the three-argument constructor sets it, and the list click
     * listeners do nothing while it is null.
     */
    OnItemclickInterface<JSONObject> itemclickInterface;
    /**
     * Leaves itemclickInterface null, so the dialog still shows the lists but taps report nothing.
     */
    public musicchoice_dialog(@NonNull Context context) {
        super(context);
        mcontext=context;
    }
    /**
     * The constructor to use when the caller needs picks: themeResId goes to Dialog, and
     * clickInterface receives the JSON object of each tapped track.
     */
    public musicchoice_dialog(@NonNull Context context, int themeResId , OnItemclickInterface<JSONObject> clickInterface) {
        super(context, themeResId);
        mcontext=context;
        itemclickInterface=clickInterface;
    }

    /**
     * Passes the cancel settings to Dialog; like the one-argument form, it sets no click callback.
     */
    protected musicchoice_dialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mcontext=context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        setContentView(R.layout.music_choice_layout);
        // Screen size in pixels is read once here and captured by the worker's posted runnables to
        // choose the list text size.
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        tv_local_music=findViewById(R.id.tv_local_music);
        tv_local_music.setOnClickListener(this);
        tv_tf_music=findViewById(R.id.tv_tf_music);
        tv_tf_music.setOnClickListener(this);
        tv_udisk_music=findViewById(R.id.tv_udisk_music);
        tv_udisk_music.setOnClickListener(this);
        tv_online_music=findViewById(R.id.tv_online_music);
        tv_online_music.setOnClickListener(this);
        local_state_img=findViewById(R.id.local_state_img);
        tf_img=findViewById(R.id.tf_img);
        udisk_img=findViewById(R.id.udisk_img);
        online_img=findViewById(R.id.online_img);
        //实例化ViewPager
        viewpager = findViewById(R.id.viewpager);
        //实例化View集合
        //将View集合初始化数据
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        // Each page inflates the same layout, so each page has its own view with the id listview.
        // findViewById is later called on the page view rather than on the dialog to tell the four
        // lists apart.
        View view1 = mInflater.inflate(R.layout.listview_layout, null);
        View view2 = mInflater.inflate(R.layout.listview_layout,null);
        View view3 =mInflater.inflate(R.layout.listview_layout, null);
        View view4 =mInflater.inflate(R.layout.listview_layout, null);

        // Insertion order fixes the page indexes: onClick and onPageSelected both assume local at
        // 0, tf at 1, udisk at 2 and online at 3.
        viewsmusic.add(view1);
        viewsmusic.add(view2);
        viewsmusic.add(view3);
        viewsmusic.add(view4);
        //实例化PagerAdapter抽象类
        pagerAdapter = new MyViewPagerAdapter(viewsmusic);
        //用PagerAdapter类适配ViewPager
        viewpager.setAdapter(pagerAdapter);
        //给ViewPager添加监听事件
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Highlights exactly one tab. The selected label gets picker_center and its
                // indicator image becomes visible, while the other three labels get black_overlay
                // and their images become INVISIBLE, which keeps their space in the layout.
                // Positions outside 0 to 3 change nothing.
                switch (position) {
                    case 0:
                        tv_local_music.setTextColor(mcontext.getResources().getColor(R.color.picker_center));
                        tv_tf_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_udisk_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_online_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        local_state_img.setVisibility(View.VISIBLE);
                        tf_img.setVisibility(View.INVISIBLE);
                        udisk_img.setVisibility(View.INVISIBLE);
                        online_img.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        tv_local_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_tf_music.setTextColor(mcontext.getResources().getColor(R.color.picker_center));
                        tv_udisk_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_online_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        local_state_img.setVisibility(View.INVISIBLE);
                        tf_img.setVisibility(View.VISIBLE);
                        udisk_img.setVisibility(View.INVISIBLE);
                        online_img.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        tv_local_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_tf_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_udisk_music.setTextColor(mcontext.getResources().getColor(R.color.picker_center));
                        tv_online_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        local_state_img.setVisibility(View.INVISIBLE);
                        tf_img.setVisibility(View.INVISIBLE);
                        udisk_img.setVisibility(View.VISIBLE);
                        online_img.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        tv_local_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_tf_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_udisk_music.setTextColor(mcontext.getResources().getColor(R.color.black_overlay));
                        tv_online_music.setTextColor(mcontext.getResources().getColor(R.color.picker_center));
                        local_state_img.setVisibility(View.INVISIBLE);
                        tf_img.setVisibility(View.INVISIBLE);
                        udisk_img.setVisibility(View.INVISIBLE);
                        online_img.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        listview_local= view1.findViewById(R.id.listview);
        listview_tf= view2.findViewById(R.id.listview);
        listview_udisk= view3.findViewById(R.id.listview);
        listview_online= view4.findViewById(R.id.listview);

        // Without a music player the worker is skipped, and every list keeps the empty adapter set
        // further below.
        if (Application.getmusicplayer()!=null){
            try {
                // The player calls run on this worker rather than on the dialog's thread. Their
                // results reach the views only through mhandler posts.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // All four lists are fetched and parsed before any titles are built. A
                            // JSONException or RemoteException here therefore leaves every page
                            // empty, with the failing array field and those after it still unset.
                            jsonArray_local=new JSONArray(Application.getmusicplayer().getCurrentMusiListJson(1));
                            jsonArray_tf=new JSONArray(Application.getmusicplayer().getCurrentMusiListJson(2));
                            jsonArray_udisk=new JSONArray(Application.getmusicplayer().getCurrentMusiListJson(3));
                            jsonArray_online=new JSONArray(Application.getmusicplayer().getCurrentMusiListJson(4));
                            // Each title array matches its JSON list in length and order, so a
                            // row's position is also the index of its JSON object.
                            locallist=new String[jsonArray_local.length()];
                            tflist=new String[jsonArray_tf.length()];
                            udisklist=new String[jsonArray_udisk.length()];
                            onlinelist=new String[jsonArray_online.length()];

                            // A missing title becomes an empty string through optString, but an
                            // element that is not an object makes getJSONObject throw and stops
                            // the worker. Lists not yet posted then stay empty. For example, a bad
                            // element in the tf list comes after local was posted, so only the
                            // local page gets rows.
                            for (int i=0;i<locallist.length;i++) {
                                locallist[i] = jsonArray_local.getJSONObject(i).optString("title");
                            }
                            // The adapter change is posted rather than done here because list
                            // views must be changed on the thread that owns them. The runnable
                            // reads the array field at the time it runs.
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Both pixel sizes must reach the threshold. For example, 1920
                                    // by 1080 takes this branch with text size 20, while 1920 by
                                    // 900 or 1280 by 1080 fall back to the default adapter.
                                    if (width >= 1400&&height>=1000) {
                                        listview_local.setAdapter( new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,locallist){
                                            @Override
                                            public View getView(int pos, View convertView, ViewGroup parent) {
                                                // Reuses a recycled row view when one is given and
                                                // inflates a new row only for a null convertView.
                                                // The text is set on every call because a recycled
                                                // row still holds an old title.
                                                String msg = getItem(pos);
                                                if (convertView == null) {
                                                    convertView = LayoutInflater.from(getContext())
                                                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                                                }
                                                TextView tv_msg = convertView.findViewById(android.R.id.text1);
                                                tv_msg.setText(msg);
                                                // setTextSize with a bare float uses scaled pixels,
                                                // so 20 grows with the user's font scale.
                                                tv_msg.setTextSize(20);
                                                return convertView;
                                            }
                                        });
                                    }else {
                                        // Reassigning adapter_local here makes the field point at
                                        // the adapter the list now shows, not the empty one set
                                        // during onCreate.
                                        adapter_local = new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,
                                                locallist);
                                        listview_local.setAdapter(adapter_local);
                                    }
                                }
                            });
                            // Same steps as the local list, using source 2 and the tf page.
                            for (int i=0;i<tflist.length;i++) {
                                tflist[i] = jsonArray_tf.getJSONObject(i).optString("title");
                            }
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (width >= 1400&&height>=1000) {
                                        listview_tf.setAdapter( new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,tflist){
                                            @Override
                                            public View getView(int pos, View convertView, ViewGroup parent) {
                                                String msg = getItem(pos);
                                                if (convertView == null) {
                                                    convertView = LayoutInflater.from(getContext())
                                                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                                                }
                                                TextView tv_msg = convertView.findViewById(android.R.id.text1);
                                                tv_msg.setText(msg);
                                                tv_msg.setTextSize(20);
                                                return convertView;
                                            }
                                        });
                                    }else {
                                        adapter_tf = new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,
                                                tflist);
                                        listview_tf.setAdapter(adapter_tf);
                                    }
                                }
                            });
                            // Same steps again for source 3 and the udisk page.
                            for (int i=0;i<udisklist.length;i++) {
                                udisklist[i] = jsonArray_udisk.getJSONObject(i).optString("title");
                            }
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (width >= 1400&&height>=1000) {
                                        listview_udisk.setAdapter( new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,udisklist){
                                            @Override
                                            public View getView(int pos, View convertView, ViewGroup parent) {
                                                String msg = getItem(pos);
                                                if (convertView == null) {
                                                    convertView = LayoutInflater.from(getContext())
                                                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                                                }
                                                TextView tv_msg = convertView.findViewById(android.R.id.text1);
                                                tv_msg.setText(msg);
                                                tv_msg.setTextSize(20);
                                                return convertView;
                                            }
                                        });
                                    }else {
                                        adapter_udisk = new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,
                                                udisklist);
                                        listview_udisk.setAdapter(adapter_udisk);
                                    }
                                }
                            });
                            // Same steps for source 4 and the online page, the last one posted.
                            for (int i=0;i<onlinelist.length;i++) {
                                onlinelist[i] = jsonArray_online.getJSONObject(i).optString("title");
                            }
                            mhandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (width >= 1400&&height>=1000) {
                                        listview_online.setAdapter( new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,onlinelist){
                                            @Override
                                            public View getView(int pos, View convertView, ViewGroup parent) {
                                                String msg = getItem(pos);
                                                if (convertView == null) {
                                                    convertView = LayoutInflater.from(getContext())
                                                            .inflate(android.R.layout.simple_list_item_1, parent, false);
                                                }
                                                TextView tv_msg = convertView.findViewById(android.R.id.text1);
                                                tv_msg.setText(msg);
                                                tv_msg.setTextSize(20);
                                                return convertView;
                                            }
                                        });
                                    }else {
                                        adapter_online = new ArrayAdapter<String>(mcontext,
                                                android.R.layout.simple_list_item_1,
                                                onlinelist);
                                        listview_online.setAdapter(adapter_online);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // Parse and player failures are only printed. The dialog stays open
                            // showing whatever lists were already posted.
                            e.printStackTrace();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
                // Catches failures while creating or starting the thread; exceptions inside run
                // are handled by the inner catches.
                e.printStackTrace();
            }
        }
        // These adapters wrap the title arrays as they are at this moment, which are the initial
        // empty arrays unless the worker has already replaced them. Pages therefore can open empty
        // and fill once the posted runnables install new adapters.
        adapter_local=new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,locallist);
        adapter_tf=new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,tflist);
        adapter_udisk=new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,udisklist);
        adapter_online=new ArrayAdapter<String>(getContext(),android.R.layout.simple_list_item_1,onlinelist);
        listview_local.setAdapter(adapter_local);
        // Click listeners stay attached when the worker later calls setAdapter, so they keep
        // working after the lists fill.
        listview_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes straight into the JSON list because the titles were
                // built from it in the same order. For example, tapping row 2 sends element 2 of
                // jsonArray_local together with that row's view.
                if(itemclickInterface!=null){
                    try {
                        JSONObject jsonObject=jsonArray_local.getJSONObject(position);
                        itemclickInterface.onItemClick(view,position,jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same wiring for the tf page, reading from jsonArray_tf.
        listview_tf.setAdapter(adapter_tf);
        listview_tf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemclickInterface!=null){
                    try {
                        JSONObject jsonObject=jsonArray_tf.getJSONObject(position);
                        itemclickInterface.onItemClick(view,position,jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same wiring for the udisk page, reading from jsonArray_udisk.
        listview_udisk.setAdapter(adapter_udisk);
        listview_udisk.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemclickInterface!=null){
                    try {
                        JSONObject jsonObject=jsonArray_udisk.getJSONObject(position);
                        itemclickInterface.onItemClick(view,position,jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Same wiring for the online page, reading from jsonArray_online.
        listview_online.setAdapter(adapter_online);
        listview_online.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(itemclickInterface!=null){
                    try {
                        JSONObject jsonObject=jsonArray_online.getJSONObject(position);
                        itemclickInterface.onItemClick(view,position,jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Tab labels only turn the pager; the label colors and indicator images are updated by
        // onPageSelected when the page changes.
        switch (v.getId()){
            case R.id.tv_local_music:viewpager.setCurrentItem(0);break;
            case R.id.tv_tf_music:viewpager.setCurrentItem(1);break;
            case R.id.tv_udisk_music:viewpager.setCurrentItem(2);break;
            case R.id.tv_online_music:viewpager.setCurrentItem(3);break;
            default:break;
        }
    }
}
