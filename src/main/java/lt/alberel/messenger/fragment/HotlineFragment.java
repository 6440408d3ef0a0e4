/*
 * Shows a paged list of hotline messages from the server and lets the user post a new one after a
 * credit-cost confirmation dialog. getHotlineMessages requests one page. Its callback builds the
 * list, listeners and adapter on page 1 and passes the JSON to getModels, which appends entries to
 * the shared models list, updates price, posting permission and page count, and refreshes the
 * adapter. Scrolling to the bottom asks for the next page until max_pages is reached. Tapping an
 * entry loads the poster's details and opens a chat or a messaging intent, and a successful post
 * clears the list and reloads page 1.
 */
package lt.alberel.messenger.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvevik.pxm.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import lt.alberel.messenger.CustomHttpManager.ApiCallback;
import lt.alberel.messenger.CustomHttpManager.ApiRequest;
import lt.alberel.messenger.activity.ChatActivity;
import lt.alberel.messenger.adapter.HotlineAdapter;
import lt.alberel.messenger.model.HotlineModel;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.ComplexPreferences;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.widget.SmiledEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotlineFragment extends Fragment {

    private View mainView;
    private HotlineAdapter adapter;
    private ListView mListView;

    /**
     * Read from saved preferences in onCreateView, or an empty string when no session was stored;
     * it is appended as-is to every request URL.
     */
    private String sessionId;
    /**
     * Stays null until the first list answer arrives. Later pages and the post reload fill this
     * same list object, which initViews hands to the adapter.
     */
    private List<HotlineModel> models;

    /**
     * Page to ask for next; raised by one for each load-more scroll, and set back to 1 on a new
     * view or after a successful post.
     */
    private int currentPage = 1;

    // Always asks for page 1; the reload after a post starts paging again from there
    private String GET_HOTTEST_MESSAGES = "http://api.app.example/hotline/list/?cur_page=" + currentPage
            + "&session_id=";
    private String GET_USER_INFO = "http://api.app.example/details/view/?m_id=";
    /**
     * The message text is URL-encoded before being appended to this prefix.
     */
    private String POST_HOTLINE_MESSAGE = "http://api.app.example/hotline/save_new/?msg_cont=";

    /**
     * Credit cost from the list answer's hotline_cost; -1 until such an answer is parsed, and -1
     * is what the warning shows if the dialog opens first.
     */
    private int hotlinePrice = -1;
    /**
     * Mirrors can_create from the latest list answer and decides whether the compose container is
     * shown.
     */
    private boolean canCreate = false;

    private Gson gson;
    private Activity activity;
    private RelativeLayout hotlineMessageContainer;
    private ImageButton sendHotline;

    ProgressBar progressBar;

    /**
     * Format pattern from ConfirmSpendXCredits; while it is null the dialog text is left empty.
     */
    private String warningMessage = null;


    /**
     * Set by onScroll when the last item is on screen, and read on the next scroll state change to
     * decide whether to load more.
     */
    private boolean isBottom = false;
    /**
     * total_pages from the latest list answer; it starts at 1, so no further page is asked for
     * before the first answer.
     */
    private int max_pages = 1;


    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static HotlineFragment newInstance() {
        HotlineFragment f = new HotlineFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.hotline_fragment_layout, container, false);
        progressBar = (ProgressBar) mainView.findViewById(R.id.progressBar);
        activity = getActivity();

        gson = new GsonBuilder().create();

        sessionId = ComplexPreferences.getDefaultComplexPreferences(activity).getString("last_session_id", "");

        // A new view starts again from the first page, which sets up its list.
        currentPage = 1;
        models = null;

        // Starts the page-1 request before the strings request. The two answer independently, so
        // the warning pattern may arrive after the list.
        getHotlineMessages();

        new ApiRequest("http://api.app.example/misc/strings/", new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // matches needs the whole string to equal -1, so only an exact -1 answer is
                // skipped. A body without a strings object throws inside the try and is only
                // printed.
                if (result != null && !result.matches("-1")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getJSONObject("strings").has("ConfirmSpendXCredits")) {
                            warningMessage = jsonObject.getJSONObject("strings").getString("ConfirmSpendXCredits") ;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();

        return mainView;
    }

    private void getHotlineMessages() {

        progressBar.setVisibility(View.VISIBLE);
        Logger.e("CurrentPage : " + currentPage);
        final String url = "http://api.app.example/hotline/list/?cur_page=" + currentPage + "&session_id=" + sessionId;
        Logger.e("URL: " + url);

        new ApiRequest(url, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                progressBar.setVisibility(View.GONE);
                // Created here, before initViews, so the adapter is built around a non-null list.
                if (models == null) {
                    models = new ArrayList<>();
                }

                // Only page 1 wires up the list, listeners and adapter; later pages reuse them and
                // only append through getModels. For example, a page-2 answer skips initViews and
                // adds its entries after those of page 1.
                if (currentPage == 1) {
                    initViews(mainView, result);
                }

                getModels(result);
            }
        }).execute();
    }

    private void initViews(View v, String result) {

        hotlineMessageContainer = (RelativeLayout) v.findViewById(R.id.hotlineMessageContainer);
        sendHotline = (ImageButton) v.findViewById(R.id.send_hotline);

        mListView = (ListView) v.findViewById(R.id.lvHotline);


        adapter = new HotlineAdapter(activity, models);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes models directly, so it must be the list the adapter shows; the
                // URL carries the member id and then the session id.
                String userInfoUrl = GET_USER_INFO + models.get(position).getMemberId() + "&session_id=" + sessionId;

                new ApiRequest(userInfoUrl, new ApiCallback() {
                    @Override
                    public void onSuccess(String result) {

                        Logger.e("GetUserInfo : Result: " + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // A missing member object or a non-JSON body throws JSONException and
                            // goes to the fallback branch; a Gson mapping failure is not caught
                            // here.
                            User u = gson.fromJson(jsonObject.getJSONObject("member").toString(), User.class);

                            u.setFragmentType(ChatActivity.CHAT);

                            startActivity(ChatActivity.newIntent(getActivity(), u));
                        } catch (JSONException e) {
                            e.printStackTrace();

                            // Fall back to an SMS to the poster's phone
                            if (models.get(position).getPhone() != null) {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setType("vnd.android-dir/mms-sms");
                                i.putExtra("address", models.get(position).getPhone());

                                if (i != null) {
                                    try {
                                        startActivity(i);
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                        // Prefixing "" turns a null exception message into the
                                        // text null instead of passing null to makeText.
                                        Toast.makeText(activity, "" + f.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    }
                }).execute();


            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Example: page 1 of 3 is loaded and the last item is visible, so the next state
                // change raises currentPage to 2 and requests it. Once page 3 is loaded, nothing
                // more is asked.
                if (isBottom && currentPage < max_pages) {
                    currentPage += 1;
                    Logger.e("CurrentPage increased : " + currentPage);

                    getHotlineMessages();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last item is on screen, e.g. first 10 plus visible 5 equals total
                // 15; an empty list with total 0 never counts as bottom.
                isBottom = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) ? true : false;

            }
        });


        // Captured because the click handler's own parameter v hides this method's v.
        final View finalMainView = v;
        sendHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    // Hides the soft keyboard from whichever view has focus; any failure is
                    // printed and the send carries on.
                    View view = activity.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final SmiledEditText textMessage = (SmiledEditText) finalMainView.findViewById(R.id.hotline_message);

                String message = textMessage.getText().toString().trim();

                // Whitespace-only text trims to empty and opens no dialog.
                if (message.length() == 0) return;


                showWarningDialog(message, textMessage);
            }
        });


    }

    private void showWarningDialog(final String message, final SmiledEditText textMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.spent_credits_warning_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        TextView errorMessage = (TextView) dialogView.findViewById(R.id.errorMessage);
        // The price is filled in when the dialog opens, from the latest list answer.
        errorMessage.setText(warningMessage == null ? null : String.format(warningMessage, hotlinePrice));

        // The view with id tvOk, held as cancel, is the one that posts; the view with id tvCancel,
        // held as ok, only closes the dialog.
        TextView cancel = (TextView) dialogView.findViewById(R.id.tvOk);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "";
                try {
                    // URL-encodes the text so spaces and symbols survive in the query, e.g. "hi
                    // there" becomes hi+there. If encoding throws, msg stays empty.
                    msg = URLEncoder.encode(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String s = POST_HOTLINE_MESSAGE + msg + "&session_id=" + sessionId;

                if (s != null) {
                    new ApiRequest(s.toString(), new ApiCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // A refused post keeps the typed text.
                            boolean posted;
                            try {
                                // Only a JSON body whose status is exactly success counts as
                                // posted; a missing status key or a non-JSON body is treated as a
                                // refusal.
                                posted = new JSONObject(result).getString("status").equals("success");
                            } catch (JSONException e) {
                                posted = false;
                            }
                            if (!posted) {
                                Toast.makeText(activity, "Message not posted", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Toast.makeText(activity, "Message posted...", Toast.LENGTH_SHORT).show();
                            textMessage.setText("");
                            // Resets paging so that the next load-more scroll asks for page 2
                            // after this fresh page 1.
                            currentPage = 1;

                            String getMessagesUrl = GET_HOTTEST_MESSAGES + sessionId;

                            new ApiRequest(getMessagesUrl, new ApiCallback() {
                                @Override
                                public void onSuccess(String result) {
                                    Logger.e("Result: " + result);

                                    if (models == null) {
                                        models = new ArrayList<>();
                                    }

                                    // Cleared before getModels appends, so the list holds only the
                                    // fresh first page instead of old entries followed by
                                    // duplicates.
                                    models.clear();
                                    getModels(result);
                                }
                            }).execute();
                        }
                    }).execute();
                }

                // Closes the dialog at once; the post and the reload answer later through their
                // callbacks.
                alertDialog.cancel();
            }
        });

        TextView ok = (TextView) dialogView.findViewById(R.id.tvCancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Appends one HotlineModel per hotlines entry to models, then reads cost, permission and page
     * count and refreshes the adapter. Message, Login, Picture and PostDateTime are required: a
     * missing one throws into the outer catch, which keeps entries already added but skips the
     * settings and the refresh. Member_ID and MobilePhone may be missing. A null result changes
     * nothing. models must exist and initViews must have run before this is called.
     */
    private void getModels(String result) {
        if (result != null) {

            try {
                JSONArray jsonArray = new JSONObject(result).getJSONArray("hotlines");

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);

                        HotlineModel hotlineModel = new HotlineModel();
                        hotlineModel.setMessage(obj.getString("Message"));
                        hotlineModel.setName(obj.getString("Login"));
                        hotlineModel.setPhoto(obj.getString("Picture"));

                        hotlineModel.setPostDate(obj.getString("PostDateTime"));
                        try {
                            hotlineModel.setMemberId(obj.getInt("Member_ID"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            hotlineModel.setPhone(obj.getString("MobilePhone"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        models.add(hotlineModel);
                    }

                    Logger.e("ModelsSize: " + models.size());
                }


                JSONObject objects = new JSONObject(result);

                try {
                    // These are read in order inside one try. A missing hotline_cost leaves price,
                    // permission, page count and container visibility unchanged. A missing
                    // total_pages updates price and canCreate but skips max_pages and the
                    // visibility change.
                    hotlinePrice = objects.getInt("hotline_cost");
                    canCreate = objects.getBoolean("can_create");
                    max_pages = objects.getInt("total_pages");


                    if (canCreate) {
                        hotlineMessageContainer.setVisibility(View.VISIBLE);
                    } else {
                        hotlineMessageContainer.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when hotlines is empty, so a change in visibility or price still comes
                // with a refresh.
                adapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
