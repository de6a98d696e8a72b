/*
 * Shows a paged list of notifications fetched from the server and sends taps on them to screens of
 * MainActivity. onCreateView requests the first page. Swipe-to-refresh and reaching the list's end
 * go through callNewPage, which checks the network, shows the loader and calls
 * Hit_Notification_Api. The request carries the shared offset. parseJsonNotification stores the
 * offset the server returns, appends rows to notificationList and binds or refreshes the adapter.
 * The loader is closed on both the response and error paths, and the back key replaces this
 * fragment with Home.
 */
package code.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import code.common.CustomLoader;
import code.common.Preferences;
import code.common.Utils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.teldebex.megainfomatix.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends Fragment {
    View rootView;
    private boolean loading = true;
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    CustomLoader loader;
    SwipeRefreshLayout swipeRefreshLayout;
    Preferences pref;
    /**
     * Paging cursor sent with each request, where "0" asks for the first page. A successful reply
     * overwrites it with the server's offset, so the next call continues where the list ends.
     */
    String offset="0";
    /**
     * Holds firstVisibleItem + visibleItemCount from the last end-of-list load, so repeated
     * onScroll callbacks at the same end start only one request.
     */
    int preLast;
    ListView listView;
    ArrayList<HashMap<String,String>> notificationList;
    NotificationAdapter notificationAdapter;

    /**
     * Scrolling to the end calls callNewPage only while this equals 1.
     */
    int from = 1;
    /**
     * Opened in parseJsonNotification to zero the stored "count" after a successful fetch.
     */
    SharedPreferences mSettings;
    SharedPreferences.Editor editor;
    public View onCreateView(final LayoutInflater inflater, final @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification, container, false);

        // The view takes focus in touch mode so it receives key events; without focus the back-key
        // listener below would not fire.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the press (ACTION_DOWN) of Back is consumed, so the fragment is swapped
                // once per press and not again on release. Other keys fall through to the default
                // handling.
                if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK)
                {
                   loadFragment(new Home());

                    return true;
                }
                return false;
            }
        } );

        listView=(ListView)rootView.findViewById(R.id.listview);
        // This same list instance is handed to the adapter, so appending to it and notifying the
        // adapter is how new pages appear.
        notificationList=new ArrayList<HashMap<String, String>>();
        swipeRefreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.simpleSwipeRefreshLayout) ;

        pref=new Preferences(getContext());
        loader=new CustomLoader(getContext(),android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // parseJsonNotification and onError cancel the loader.
        if (Utils.isNetworkConnectedMainThred(getContext())){
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(true);
            Hit_Notification_Api();
        }else {
            Toast.makeText(getContext(),"No Internet Connection.",Toast.LENGTH_SHORT).show();
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The swipe spinner is hidden at once, and the full-screen loader shows progress
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                // Resetting the offset and clearing the list before callNewPage makes a refresh
                // reload from the first page instead of appending after the old rows.
                offset="0";
                if (Utils.isNetworkConnectedMainThred(getActivity())){
                    loader.show();
                    loader.setCancelable(false);
                    loader.setCanceledOnTouchOutside(false);
                    notificationList.clear();
                    // The adapter exists only after a first successful page, hence the null check.
                    if (notificationAdapter != null) {
                        notificationAdapter.notifyDataSetChanged();
                    }
                    callNewPage();

                }else {

                    Toast.makeText(getActivity(),"Please Check Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

                Log.e("hashList","onScrollStateChanged");
            }
            @Override

            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)

            { Log.e("hashList","onScroll");

                // load the next page once the end of the list is reached
                int lastItem = firstVisibleItem + visibleItemCount;
                // For example, 10 rows with rows 4 through 9 visible give 4 + 6 = 10, which equals
                // totalItemCount, so the end has been reached.
                if(lastItem == totalItemCount)
                {
                    if(preLast!=lastItem)
                    {
                        Log.e("Last","Last  XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX XXX ");

                        preLast = lastItem;
                        // Requiring more than three visible rows keeps lists of three or fewer
                        // rows from requesting further pages.
                        if(visibleItemCount>3){
                            if (from==1){

                                callNewPage();
                            }

                        }
                    }
                }
            }
        });


        return rootView;
    }
    /**
     * Replaces whatever is in R.id.frame with the given fragment; nothing is added to the back
     * stack.
     */
    private void loadFragment(Fragment frag){
        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.frame, frag);
        fragmentTransaction.commit();
    }

    /**
     * Shared entry point for refresh and scroll paging. The loader is made non-dismissable until
     * the request finishes and closes it.
     */
    protected void  callNewPage(){

        if (Utils.isNetworkConnectedMainThred(getContext())){
            loader.show();
            loader.setCancelable(false);
            loader.setCanceledOnTouchOutside(false);
            Hit_Notification_Api();

        }else {

            Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Posts {"oxdisplus": {"oxdisno": ..., "offset": ...}}. A merchant login (non-empty
     * merchant_id) sends merchant_teldebex, otherwise customer_teldebex_login is sent.
     */
    public  void Hit_Notification_Api(){
        // The endpoint comes from the GetNotification string resource, joined by Utils into a full
        // URL.
        String url= Utils.getCompleteApiUrl(getContext(),R.string.GetNotification);
        Log.v("Notification",url);
        JSONObject jsonObject=new JSONObject();
        JSONObject jsonmain=new JSONObject();

        try {
            if (!pref.get("merchant_id").equals("")){
                jsonObject.put("oxdisno",pref.get("merchant_teldebex"));
            }else {
                jsonObject.put("oxdisno",pref.get("customer_teldebex_login"));
            }
            // The offset is read when the body is built, so a refresh must reset it before this
            // call.
            jsonObject.put("offset",offset);
            jsonmain.put("oxdisplus",jsonObject);
            Log.v("Notification",String.valueOf(jsonmain));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request runs asynchronously; its listener callbacks do the parsing and close the
        // loader.
        AndroidNetworking.post(url)
                .addJSONObjectBody(jsonmain)
                .setTag("test")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any exception thrown while parsing ends here with the loader closed, so a
                        // malformed response leaves the list unchanged.
                        try{
                            parseJsonNotification(response);
                        }catch (Exception e){
                            loader.cancel();
                        }

                    }
                    @Override
                    public void onError(ANError error) {
                        loader.cancel();
                        // A non-zero code means the server answered with an HTTP error, whose body
                        // is logged. Zero means no response was received, so only the detail is
                        // logged.
                        if (error.getErrorCode() != 0) {
                            Log.d("onError errorCode ", "onError errorCode : " + error.getErrorCode());
                            Log.d("onError errorBody", "onError errorBody : " + error.getErrorBody());
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        } else {
                            Log.d("onError errorDetail", "onError errorDetail : " + error.getErrorDetail());

                        }
                    }
                });
    }

    /**
     * Reads the oxdisplus object. A resMessage of "0" only toasts the text in response, and "1"
     * appends a page. Any other value, or a missing oxdisplus, changes nothing besides closing the
     * loader. JSONException is caught here; other exceptions reach the catch in onResponse.
     */
    private void parseJsonNotification(JSONObject response){
        Log.v("response",response.toString());
        JSONObject reply,object;
        String res_code,res_msg;
        JSONArray detail;

        try {
            if (response.has("oxdisplus")){
                reply=response.getJSONObject("oxdisplus");
                res_code=reply.getString("resMessage");
                res_msg=reply.getString("response");

                if (res_code.equals("0")){
                    Toast.makeText(getContext(),res_msg,Toast.LENGTH_SHORT).show();
                }
                else if (res_code.equals("1")){
                    // Stored before the rows are read, so the next scroll request asks for the
                    // page after this one.
                    offset=reply.getString( "offset" );
                    Toast.makeText(getContext(),res_msg,Toast.LENGTH_SHORT).show();
                    mSettings= getActivity().getSharedPreferences("MyUniquePreferenceFile", Context.MODE_PRIVATE);
                    editor = mSettings.edit();
                    // A successful fetch counts as reading the notifications, so the stored count
                    // and the MainActivity badge are both set to 0.
                    editor.putInt("count", 0);
                    editor.commit();
                    MainActivity.tv_notify.setText("0");
                    loader.cancel();
                    // Each element needs id, sender_id, type, message and add_date. A missing key
                    // throws JSONException and stops the loop, keeping the rows already added.
                    detail=reply.getJSONArray("Notification Details");

                    for (int i=0;i<detail.length();i++){
                        object=detail.getJSONObject(i);
                        HashMap<String,String> map=new HashMap<String, String>();
                        map.put("id",object.getString("id"));
                        map.put("sender_id",object.getString("sender_id"));
                        map.put("type",object.getString("type"));
                        map.put("message",object.getString("message"));
                        map.put("add_date",object.getString("add_date"));
                        notificationList.add(map);
                    }
                    // The adapter is built over the shared list on the first page only; later
                    // pages notify it, which keeps the scroll position. The click handler
                    // receives the row position as a string and looks up that row's type.
                    if (listView.getAdapter() == null) notificationAdapter=new NotificationAdapter(getActivity(),notificationList) {
                        @Override
                        protected void onNotificationClick(View v, String s) {
                            Log.v("type123",notificationList.get(Integer.parseInt(s)).get("type"));
                            String type=notificationList.get(Integer.parseInt(s)).get("type");
                            // Type sets MainActivity.status as follows: 1 gives 8; 2, 8 and 9 give
                            // 7; 3, 6 and 7 give 1; 4 gives 6; 5 gives 9. Any other type does
                            // nothing. Status is set before startActivity, and
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity and clears
                            // the activities above it.
                            if (type.equals("1")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=8;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }else if (type.equals("2")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=7;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                            else if (type.equals("3")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=1;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                            else if (type.equals("4")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=6;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);


                            }
                            else if (type.equals("5")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=9;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                            else if (type.equals("6")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=1;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                            else if (type.equals("7")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=1;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                            else if (type.equals("8")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=7;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                            else if (type.equals("9")){
                                Intent intent=new Intent(getContext(),MainActivity.class);
                                MainActivity.status=7;
                                intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);

                            }
                        }
                    };
                    notificationAdapter.notifyDataSetChanged();
                    // The adapter is set only once; later pages rely on the notifyDataSetChanged
                    // call above.
                    if (listView.getAdapter() == null) listView.setAdapter(notificationAdapter);


                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on every path that does not throw a non-JSON exception, including resMessage "0"
        // and the JSONException case, where the loader was not closed earlier.
        loader.cancel();

    }

}
