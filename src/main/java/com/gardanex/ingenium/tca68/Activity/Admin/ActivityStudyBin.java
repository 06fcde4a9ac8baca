/*
 * Shows one level of a folder tree of study material in a two-column sectioned grid, and lets
 * users whose role_role_id is not "1.0" create folders, upload documents to S3, add YouTube
 * entries and choose which batches a folder or file is shared with. init picks one of three
 * listing calls from the role and the "folder_id" extra, and each successful response rebuilds the
 * grid from one MySection per non-empty list. Tapping a folder opens a new instance of this
 * activity for that folder. The options icon records fileOrFolder and opens a bottom sheet whose
 * share action fills a card of selected and unselected batch rows, and Done sends both lists
 * through changeBatch. Uploads chain getAwsCredentials, uploadToS3 and addFile, then reload the
 * current listing.
 */
package com.gardanex.ingenium.tca68.Activity.Admin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.codekidlabs.storagechooser.StorageChooser;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.Gson;
import com.gardanex.ingenium.tca68.Activity.Backend.ApiService;
import com.gardanex.ingenium.tca68.Activity.Backend.RetroClient;
import com.gardanex.ingenium.tca68.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca68.Activity.Introduction.PlayYouTubeVideo;
import com.gardanex.ingenium.tca68.Activity.Model.ClassSubjectResponse;
import com.gardanex.ingenium.tca68.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca68.Activity.Model.SignUpResponse;
import com.gardanex.ingenium.tca68.Activity.Teacher.ActivityShowAttachment;
import com.gardanex.ingenium.tca68.Activity.Teacher.ActivityUploadVideo;
import com.gardanex.ingenium.tca68.Adapter.AdapterStudentsCorner;
import com.gardanex.ingenium.tca68.Adapter.AdapterStudentsCornerRecent;
import com.gardanex.ingenium.tca68.Helper.EditTextCustomClass;
import com.gardanex.ingenium.tca68.Helper.Utility;
import com.gardanex.ingenium.tca68.R;
import com.gardanex.ingenium.tca68.Service.DownloadTask;
import com.gardanex.ingenium.tca68.interfaces.ItemClickViewPositionListener;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only for the Done and Cancel buttons of the batch-sharing card,
 * which shareWithBatches registers with this activity as their listener.
 */
public class ActivityStudyBin extends BaseActivity implements View.OnClickListener{

    RetroClient retroClient = new RetroClient();
    /**
     * Assigned at the start of init, so every server call in this class must happen after init has
     * run.
     */
    ApiService apiService;

    AdapterStudentsCorner adapterStudentsCorner ;
    AdapterStudentsCornerRecent adapterStudentsCornerRecent ;

    RecyclerView rv_recent ;
    RecyclerView rv_students_corner ;
    LinearLayout ll_recent ;

    FloatingActionMenu floatingActionMenu ;

    String token ;
    /**
     * Filled from the getAwsCredentials response right before uploadToS3 reads them. uploadToS3
     * must not run until that response has set both fields.
     */
    String KEY ;
    String SECRET ;
    /**
     * Taken from the "key" entry of every listing response. showYoutubeVideo uses it to initialise
     * thumbnails and passes it to the player, so rows are bound only after it is set.
     */
    String YOUTUBE_KEY ;
    String client_user_id ;
    String role_role_id ;


    ProgressBar progress_bar_fields ;
    NestedScrollView nsv ;

    TextView tv_no_fields ;

    /**
     * Either "folder" or "file". It is set by the options click in MySection before
     * openBottomSheet, and openBottomSheet, shareWithBatches and changeBatch all read it to choose
     * map keys and endpoints.
     */
    String fileOrFolder ;

    /**
     * Called once from onCreate after the FAB menu exists. It reads the user from preferences,
     * wires the back arrow and bottom sheet, then starts exactly one listing call chosen from the
     * role and the "folder_id" extra.
     */
    public void init(){

        apiService = retroClient.getApiService(this);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("Study Bin");

        // The default for each missing preference is the key name itself. A missing role therefore
        // reads as "role_role_id", which never equals "1.0", and takes the non-"1.0" paths below.
        SharedPreferences sharedpreferences = getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        client_user_id = sharedpreferences.getString("client_user_id","client_user_id");
        role_role_id = sharedpreferences.getString("role_role_id","role_role_id");

        rv_recent = findViewById(R.id.rv_recent);
        rv_students_corner = findViewById(R.id.rv_students_corner);
        // Turning off nested scrolling lets the grid scroll as part of the surrounding
        // NestedScrollView nsv instead of scrolling on its own.
        rv_students_corner.setNestedScrollingEnabled(false);
        ll_recent = findViewById(R.id.ll_recent);
        progress_bar_fields = findViewById(R.id.progress_bar_fields);
        tv_no_fields = findViewById(R.id.tv_no_fields);
        cv_select_batches = findViewById(R.id.cv_select_batches);
        nsv = findViewById(R.id.nsv);


        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        bottom_sheet = findViewById(R.id.bottom_sheet);
        // Controls the options sheet. dispatchTouchEvent and openBottomSheet both read and change
        // its state.
        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);

        Intent intent = getIntent();
        // Every launch is expected to carry "folder_id": either "homepage" for the top level or
        // the id of a folder tapped in MySection.
        current_folder_id = intent.getStringExtra("folder_id");

        // floatingActionMenu was assigned in onCreate before init, so hiding it here is possible.
        // Role "1.0" gets no create or upload menu.
        if (role_role_id.equals("1.0")){
            floatingActionMenu.setVisibility(View.GONE);
        }

        // At the top level, role "1.0" uses the student listing and every other role uses the
        // primary listing. A folder id instead shows that folder's name as the title and lists its
        // contents.
        if (current_folder_id.equalsIgnoreCase("homepage")){

            if (role_role_id.equals("1.0")){
                getFoldersAndFilesForStudent();
            }else{
                getPrimaryFoldersAndFiles();
            }

        }else{
            String folder_name = intent.getStringExtra("folder_name");
            tv_title.setText(folder_name);
            getFoldersAndFilesOfFolder();
        }


    }

    private LinearLayout bottom_sheet ;
    private BottomSheetBehavior sheetBehavior;
    ScrollView sv_selected_batches ;
    LinearLayout ll_details ;
    LinearLayout ll_unselected_batches ;
    LinearLayout ll_selected_batches ;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                Rect outRect = new Rect();
                bottom_sheet.getGlobalVisibleRect(outRect);
                if(!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        }
        // The event is still passed on after collapsing, so a tap outside the sheet also reaches
        // the view under the finger.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Fills the sheet with the tapped row's name and toggles it. The map is the raw row data from
     * MySection, and fileOrFolder must already say whether it is a folder or a file.
     */
    public void openBottomSheet(Map map){

        Utility.hideKeyboard(this);

        TextView tv_file_folder_name = bottom_sheet.findViewById(R.id.tv_file_folder_name);

        LinearLayout ll_share = bottom_sheet.findViewById(R.id.ll_share);
        // The share listener is replaced on every call so that it captures the map of the row
        // tapped last.
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareWithBatches(map) ;
                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        if (fileOrFolder.equalsIgnoreCase("folder")){
            tv_file_folder_name.setText((String) map.get("folder_name"));
        }else{
            tv_file_folder_name.setText((String) map.get("file_name"));
        }

        // Toggles the sheet: it opens when not expanded, and a second tap on options while it is
        // expanded collapses it.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stuy_bin);

        // Builds a single-choice document picker. uploadFile builds a fresh one with the same
        // settings each time it shows it.
        chooser = new StorageChooser.Builder()
                .disableMultiSelect()
                .allowCustomPath(true)
                .setType(StorageChooser.FILE_PICKER)
                .filter(StorageChooser.FileType.DOCS)
                .withActivity(ActivityStudyBin.this)
                .withFragmentManager(getFragmentManager())
                .withMemoryBar(true)
                .build();


        // Must be assigned before init runs, because init hides this menu for role "1.0".
        floatingActionMenu = findViewById(R.id.menu);
        floatingActionMenu.setOnMenuButtonClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        floatingButtonClickAction();
                    }
                }
        );

        // The three mini buttons are created once here but are not added to the menu.
        // floatingButtonClickAction adds them when the menu opens and removes them when it closes.
        fabCreateFolder = new FloatingActionButton(getApplicationContext());
        fabCreateFolder.setImageDrawable(getResources().getDrawable(R.drawable.ic_person_add_black_24dp));
        setFABAttributes(fabCreateFolder,"Create Folder");
        fabCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                createFolder();
                // Called after the action while the menu is open, so it takes the closing branch
                // and removes the buttons again.
                floatingButtonClickAction();

            }
        });


        fabUploadFile = new FloatingActionButton(getApplicationContext());
        fabUploadFile.setImageDrawable(getResources().getDrawable(R.drawable.ic_group_add_black_24dp));
        setFABAttributes(fabUploadFile,"Upload File");
        fabUploadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uploadFile();
                floatingButtonClickAction();

            }
        });

        fabUploadYoutube = new FloatingActionButton(getApplicationContext());
        fabUploadYoutube.setImageDrawable(getResources().getDrawable(R.drawable.ic_group_add_black_24dp));
        setFABAttributes(fabUploadYoutube,"Youtube Video");
        fabUploadYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityStudyBin.this, ActivityUploadVideo.class);
                // ActivityUploadVideo gets this screen's name and the current folder id, so the
                // video entry is added to the folder shown here.
                intent.putExtra("fromWhere","ActivityStudyBin");
                intent.putExtra("folder_id",current_folder_id);
                startActivity(intent);

                floatingButtonClickAction();

            }
        });


        // Runs last because init uses floatingActionMenu and the other views set up above.
        init();


    }

    /**
     * Holds a folder_id or a file_id, depending on fileOrFolder when shareWithBatches ran.
     * changeBatch sends it to whichever endpoint matches.
     */
    String folder_id_to_change_batch ;

    /**
     * Replaces the grid with the sharing card for one row. The row map's "final_batch" list
     * becomes the unselected rows and "current_batch" the selected rows, and the title shows the
     * folder or file name.
     */
    public void shareWithBatches(Map map){

        tv_sharing_folder_name = findViewById(R.id.tv_sharing_folder_name);

        if (fileOrFolder.equalsIgnoreCase("folder")){
            tv_sharing_folder_name.setText((String) map.get("folder_name"));
            folder_id_to_change_batch = String.valueOf(map.get("folder_id"));
        }else{
            tv_sharing_folder_name.setText((String) map.get("file_name"));
            folder_id_to_change_batch = String.valueOf(map.get("file_id"));
        }

        ll_unselected_batches = findViewById(R.id.ll_unselected_batches);
        ll_selected_batches = findViewById(R.id.ll_selected_batches);
        tv_selected = findViewById(R.id.tv_selected);
        // "0" is shown until the first added row triggers changeSelectedBatchCount.
        tv_selected.setText("0"+getLabel("selected"));
        tv_unselected = findViewById(R.id.tv_unselected);
        tv_unselected.setText(getLabel("batches"));

        tv_done_batches = findViewById(R.id.tv_done_batches);
        tv_done_batches.setText(getLabel("done"));
        tv_done_batches.setOnClickListener(this);

        tv_cancel_batches = findViewById(R.id.tv_cancel_batches);
        tv_cancel_batches.setText(getLabel("cancel"));
        tv_cancel_batches.setOnClickListener(this);

        // These casts expect both keys to hold lists of batch maps, each with at least
        // "batch_name".
        ArrayList<Map> final_batch = (ArrayList<Map>) map.get("final_batch");
        ArrayList<Map> current_batch = (ArrayList<Map>) map.get("current_batch");

        // The fields refer to the same list objects stored in the row map. Moving a batch between
        // them therefore also changes that map's "final_batch" and "current_batch".
        unselected_batch_list = final_batch ;
        selected_batch_list = current_batch ;

        for (int i =  0 ; i < unselected_batch_list.size() ; i ++)  {
            Map batch_map = unselected_batch_list.get(i) ;
            addUnselectedBatches(batch_map);
        }

        for (int i =  0 ; i < selected_batch_list.size() ; i ++)  {
            Map batch_map = selected_batch_list.get(i) ;
            addSelectedBatches(batch_map);
        }

        // Only the sharing card stays visible. tv_cancel_batches or a successful changeBatch
        // brings back the grid and the menu.
        cv_select_batches.setVisibility(View.VISIBLE);
        nsv.setVisibility(View.GONE);
        floatingActionMenu.setVisibility(View.GONE);

    }

    TextView tv_sharing_folder_name ;
    TextView tv_selected ;
    TextView tv_unselected ;
    ArrayList<Map> unselected_batch_list ;
    ArrayList<Map> selected_batch_list ;
    TextView tv_done_batches ;
    TextView tv_cancel_batches ;
    CardView cv_select_batches ;

    /**
     * Inflates one unselected batch row into ll_unselected_batches. Tapping it moves the map to
     * selected_batch_list, drops this row and builds a matching row in the selected container.
     */
    public void addUnselectedBatches(Map map){

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.object_select_batch, ll_unselected_batches,false);

        TextView tv_batch_name = layout.findViewById(R.id.tv_batch_name);
        tv_batch_name.setText((String) map.get("batch_name"));

        ll_unselected_batches.addView(layout);

        // List.remove(Object) removes the first element equal to the map, and maps compare by
        // content. Two batches with identical maps would therefore be treated as one.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected_batch_list.add(map);
                unselected_batch_list.remove(map);
                ll_unselected_batches.removeView(layout);
                addSelectedBatches(map);
            }
        });

        // Refreshes the selected count even here, because the tap handler in addSelectedBatches
        // comes back through this method after shrinking the selected list.
        changeSelectedBatchCount();

    }

    /**
     * Mirror of addUnselectedBatches for the selected container. The row's name background is
     * tinted to mark it as selected, and a tap moves the map back to the unselected list.
     */
    public void addSelectedBatches(Map map){

        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.object_select_batch, ll_selected_batches,false);

        TextView tv_batch_name = layout.findViewById(R.id.tv_batch_name);
        tv_batch_name.setText((String) map.get("batch_name"));

        // From Lollipop on, the background drawable is mutated before tinting so the tint stays on
        // this row instead of every view that shares the drawable. Older versions replace the
        // background with a flat colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            tv_batch_name.getBackground().mutate().setTint(getVariantThreeColor());
        }else {
            tv_batch_name.setBackgroundColor(getVariantThreeColor());
        }

        ll_selected_batches.addView(layout);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unselected_batch_list.add(map);
                selected_batch_list.remove(map);
                ll_selected_batches.removeView(layout);
                addUnselectedBatches(map);
            }
        });

        changeSelectedBatchCount();

    }

    /**
     * The label is the selected count followed by the localized word, for example 3 selected gives
     * "3" + getLabel("selected").
     */
    public void changeSelectedBatchCount(){

        tv_selected.setText(selected_batch_list.size()+getLabel("selected"));
    }

    /**
     * Kept as a field so the Create callback and the close icon can dismiss the dialog built in
     * createFolder.
     */
    AlertDialog alert ;
    String current_folder_id ;
    FloatingActionButton fabCreateFolder ;
    FloatingActionButton fabUploadFile ;
    FloatingActionButton fabUploadYoutube ;

    /**
     * Shows a dialog that reuses the post-writing card as a folder-name form. Create posts the
     * name under current_folder_id and, on success, closes the dialog and reloads the listing.
     */
    public void createFolder(){

        alert = new AlertDialog.Builder(ActivityStudyBin.this).create();
        final LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.card_view_write_a_post, container, false);
        container.addView(view);

        SharedPreferences sharedpreferences = getSharedPreferences("Mydata", Context.MODE_PRIVATE);
        String role_role_id = sharedpreferences.getString("role_role_id","role_role_id");
        client_user_id = sharedpreferences.getString("client_user_id","client_user_id");

        LinearLayout ll_sms = view.findViewById(R.id.ll_sms);
        FrameLayout fl_profile_image = view.findViewById(R.id.fl_profile_image);
        ll_sms.setVisibility(View.GONE);
        fl_profile_image.setVisibility(View.GONE);

        EditTextCustomClass et_your_post = view.findViewById(R.id.et_your_post);
        et_your_post.setHint("Folder name");
        TextView tv_et_your_post_hint = view.findViewById(R.id.tv_et_your_post_hint);
        tv_et_your_post_hint.setText("Folder name");
        TextView tv_create_post = view.findViewById(R.id.tv_create_post);
        tv_create_post.setText("Create Folder");
        TextView tv_send_notice = view.findViewById(R.id.tv_send_notice);
        tv_send_notice.setText("Create");
        tv_send_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name is sent exactly as typed, untrimmed, with client_user_id and the
                // current folder as parent.
                apiService.addFolder(
                        client_user_id,
                        current_folder_id ,
                        et_your_post.getText().toString()
                ).enqueue(new Callback<SignUpAfterOtpResponse>() {
                    @Override
                    public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

                        // Only a success value of 1.0 closes the dialog. Any other value leaves it
                        // open with no message.
                        if (response.body().getSuccess() == 1.0){
                            alert.dismiss();
                            Toast.makeText(getApplicationContext(),"Folder Created",Toast.LENGTH_SHORT).show();
                            // After getPrimaryFoldersAndFiles has run, current_folder_id holds the
                            // server's client_folder_id rather than "homepage", so this check then
                            // takes the getFoldersAndFilesOfFolder branch with that id.
                            if (current_folder_id.equalsIgnoreCase("homepage")){
                                getPrimaryFoldersAndFiles();
                            }else{
                                getFoldersAndFilesOfFolder();
                            }

                        }

                    }

                    @Override
                    public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                        Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        ImageView iv_close = view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        // Moves the hint into the floating label while the field has focus.
        setEditTextHintAspects(et_your_post,"Folder name",tv_et_your_post_hint);

        et_your_post.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The Create button is shown only while the trimmed text is non-empty, so a name
                // of only spaces hides it again.
                if (s.toString().trim().length()>0){
                    tv_send_notice.setVisibility(View.VISIBLE);
                }else{
                    tv_send_notice.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        alert.setView(container);
        alert.show();

    }

    StorageChooser chooser ;

    /**
     * Needs read storage permission. Without it, the method only requests the permission with code
     * 123 and returns, so the user must tap Upload File again after granting it.
     */
    public void uploadFile(){

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The grant result is delivered to onRequestPermissionsResult, not to
            // onActivityResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        } else {

            // creates the builder

            chooser = new StorageChooser.Builder()
                    .disableMultiSelect()
                    .allowCustomPath(true)
                    .setType(StorageChooser.FILE_PICKER)
                    .filter(StorageChooser.FileType.DOCS)
                    .withActivity(ActivityStudyBin.this)
                    .withFragmentManager(getFragmentManager())
                    .withMemoryBar(true)
                    .build();
            chooser.show();
            // get path that the user has chosen
            chooser.setOnSelectListener(new StorageChooser.OnSelectListener() {
                @Override
                public void onSelect(String path) {

                    File file=new File(path);
                    // The extension is cut from the last dot and keeps the dot, for example
                    // "/docs/notes.pdf" gives ".pdf". This matches the ".pdf", ".doc" and ".docx"
                    // checks in onBindItemViewHolder.
                    int indexOfDot = path.lastIndexOf(".");
                    String file_extension = path.substring(indexOfDot);

                    // Credentials are fetched again for every upload. If the call fails, the upload
                    // is dropped with a message.
                    apiService.getAwsCredentials().enqueue(new Callback<SignUpResponse>() {
                        @Override
                        public void onResponse(Call<SignUpResponse> call, Response<SignUpResponse> response) {

                            // Both values are stored before uploadToS3 is called, because that
                            // method reads them from the fields rather than taking them as
                            // arguments.
                            KEY = (String) response.body().getResult().get("key");
                            SECRET= (String)  response.body().getResult().get("secret");

                            uploadToS3(file,file_extension);


                        }

                        @Override
                        public void onFailure(Call<SignUpResponse> call, Throwable t) {
                            Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getData() != null) {

                    Uri uri = data.getData();
                    String mime_type = getContentResolver().getType(uri);
                    Toast.makeText(this, uri.toString()+" mime type is "+mime_type, Toast.LENGTH_SHORT).show();
                    File file = new File(uri.getPath());

                }
            }
        }

    }

    /**
     * Looks up the file-system path behind a content URI through the media DATA column and returns
     * the value from the first row.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Uploads the picked file to S3 with the credentials from KEY and SECRET. When the transfer
     * completes, it records the file on the server through addFile and reloads the listing.
     */
    public void uploadToS3(File file, String file_extension){

        // Starts the AWS mobile client so its configuration can be passed to the TransferUtility
        // built below.
        AWSMobileClient.getInstance().initialize(this).execute();

        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String format = s.format(new Date());
        // The object name joins the client id, the user id, a yyyyMMdd_HHmmss timestamp and the
        // extension with no separators. For example, client "7", user "42" and ".pdf" give "742" +
        // timestamp + ".pdf", which is unique per user per second.
        String uniqueFileName = getClientId()+client_user_id+format+file_extension ;

        // The public link stored on the server is the fixed bucket address followed by the
        // environment folder from getProductionOrDevelopment() and the unique name. It must match
        // the upload key below.
        String URL = "https://s3.amazonaws.com/example-userfiles-bucket/"+getProductionOrDevelopment()+"/"+uniqueFileName ;
        Log.d("S3URL",URL);

        // The S3 client is signed with the key pair fetched just before, not with the
        // AWSMobileClient identity.
        BasicAWSCredentials awsCreds = new BasicAWSCredentials(KEY,SECRET );
        AmazonS3Client s3Client = new AmazonS3Client(awsCreds);
        TransferUtility transferUtility = TransferUtility.builder().context(this.getApplicationContext())
                .awsConfiguration(AWSMobileClient.getInstance().getConfiguration())
                .s3Client(s3Client)
                .build();

        // The upload key is the same environment folder and unique name that appear at the end of
        // URL, so the saved link points at this object.
        TransferObserver uploadObserver = transferUtility.upload(getProductionOrDevelopment()+"/"+uniqueFileName,  file);

        // Attach a listener to the observer to get state update and progress notifications
        uploadObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // The file record is added only once the transfer reaches COMPLETED. FAILED only
                // says so, because the listener is dropped before onError would run, and the other
                // states do nothing, so a failed transfer leaves no record.
                if (TransferState.COMPLETED == state) {
                    // Handle a completed upload.

                    //upload to database
                    apiService.addFile(
                            client_user_id,
                            current_folder_id
                            ,file.getName()
                            ,URL
                            ,file_extension).enqueue(new Callback<SignUpAfterOtpResponse>() {
                        @Override
                        public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                            // addFile stores the local file name as the display name but the
                            // unique S3 link as the address. A success of 1.0 shows a toast and
                            // reloads the same listing that createFolder would.
                            if (response.body().getSuccess() == 1.0){
                                Toast.makeText(getApplicationContext(),"File Added",Toast.LENGTH_SHORT).show();
                                if (current_folder_id.equalsIgnoreCase("homepage")){
                                    getPrimaryFoldersAndFiles();
                                }else{
                                    getFoldersAndFilesOfFolder();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                            Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if (TransferState.FAILED == state) {
                    Toast.makeText(getApplicationContext(),"Upload failed",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
            }

            @Override
            public void onError(int id, Exception ex) {

            }

        });

        // If you prefer to poll for the data, instead of attaching a
        // listener, check for the state and progress in the observer.
        if (TransferState.COMPLETED == uploadObserver.getState()) {
            // Handle a completed upload.
        }

    }

    /**
     * Links an edit text to its floating label. On focus the label shows and the in-field hint
     * clears, and on leaving the field the hint returns while the label stays only if there is
     * text.
     */
    @Override
    public void setEditTextHintAspects (EditTextCustomClass editText,String hint,TextView textViewHint){

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                // The label turns red whenever the field reports an error, otherwise the accent
                // colour while focused and the grey colour when not.
                if (hasFocus) {

                    if(editText.isHaveError()) {
                        editText.refreshDrawableState();
                        textViewHint.setTextColor(getResources().getColor(R.color.red));
                    } else{
                        textViewHint.setTextColor(getAccentColor());
                    }

                    textViewHint.setVisibility(View.VISIBLE);
                    editText.setHint("");

                }else{

                    if(editText.isHaveError()) {
                        editText.refreshDrawableState();
                        textViewHint.setTextColor(getResources().getColor(R.color.red));
                    } else{
                        textViewHint.setTextColor(getResources().getColor(R.color.thirty_eight_percent_black));
                    }

                    // INVISIBLE rather than GONE keeps the label's space, so the field does not
                    // jump when the label hides.
                    if (TextUtils.isEmpty(editText.getText())){
                        textViewHint.setVisibility(View.INVISIBLE);
                    }

                    editText.setHint(hint);
                }
            }
        });

    }

    /**
     * Toggles the FAB menu. Opening adds the three buttons and sets the padding for the open
     * layout; closing removes them and restores the closed padding.
     */
    public void floatingButtonClickAction(){

        /** Setup the FABs here. They are kept invisible until the menu opens*/
        Resources r = getResources();

        // Padding is given in dp and converted to pixels. Adding 0.5 before the int cast rounds to
        // the nearest pixel, so at density 2.0, 10 dp becomes (int) 20.5 = 20 px and 20 dp becomes
        // 40 px.
        final float scale = r.getDisplayMetrics().density;

        // The buttons are added only while the menu is closed, so each open adds them once and
        // each close clears them.
        if (!floatingActionMenu.isOpened()){

            floatingActionMenu.addMenuButton(fabCreateFolder);
            floatingActionMenu.addMenuButton(fabUploadFile);
            floatingActionMenu.addMenuButton(fabUploadYoutube);

            floatingActionMenu.setPadding(
                    (int) (10 * scale + 0.5f),
                    (int) (20 * scale + 0.5f),
                    (int) (10 * scale + 0.5f),
                    (int) (10 * scale + 0.5f));

            /** Check the current state of the FAB Menu and act accordingly to the action*/
            floatingActionMenu.open(true);

        }else{

            // Removing the buttons on close means the next open's addMenuButton calls add them
            // again, not a second time.
            floatingActionMenu.removeAllMenuButtons();

            floatingActionMenu.setPadding(
                    (int) (20 * scale + 0.5f),
                    (int) (20 * scale + 0.5f),
                    (int) (16 * scale + 0.5f),
                    (int) (12 * scale + 0.5f));

            floatingActionMenu.close(true);
        }


    }

    /**Sets the attributes of the Floating Action Button object (Mini FAB size, background color, ripple color and shadow color)*/
    public void setFABAttributes(FloatingActionButton fab ,String label) {

        // All three colours are white, so the mini button looks the same pressed and unpressed.
        // Only the shadow uses fab_button_color.
        fab.setLabelText(label);
        fab.setButtonSize(FloatingActionButton.SIZE_MINI);
        fab.setColorPressed(getResources().getColor(R.color.white));
        fab.setColorNormal(getResources().getColor(R.color.white));
        fab.setColorRipple(getResources().getColor(R.color.white));
        fab.setShadowColor(getResources().getColor(R.color.fab_button_color));

    }

    /**
     * Lists the top level for roles other than "1.0". On success it hides the progress bar, shows
     * the grid and builds a Folders section and a Files section from the result.
     */
    public void getPrimaryFoldersAndFiles() {

        apiService.getPrimaryFoldersAndFiles(getClientId(), client_user_id).enqueue(new Callback<SignUpAfterOtpResponse>() {
            @Override
            public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

                // Any other success value leaves the progress bar showing and the grid hidden. A
                // network failure only shows a toast.
                if (response.body().getSuccess() == 1.0){

                    progress_bar_fields.setVisibility(View.GONE);
                    nsv.setVisibility(View.VISIBLE);

                    Map final_map = response.body().getResult();
                    // Every listing response carries the YouTube key used later by
                    // showYoutubeVideo.
                    YOUTUBE_KEY = (String) final_map.get("key");

                    ArrayList<Map> files_list = (ArrayList<Map>) final_map.get("files");
                    ArrayList<Map> folder_list = (ArrayList<Map>) final_map.get("folders");

                    // From here on current_folder_id is the server's id for the top folder, so new
                    // folders and uploads go into it.
                    current_folder_id = String.valueOf(final_map.get("client_folder_id"));

                    // Create an adapter
                    SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
                    // A section is added only for a non-empty list, and its header shows the
                    // count, for example three folders give "Folders(3)". The empty message shows
                    // only when both lists are empty.
                    if (folder_list.size()!=0){
                        sectionAdapter.addSection(new MySection("Folders("+folder_list.size()+")",folder_list,"folder"));
                    }
                    if (files_list.size()!=0){
                        sectionAdapter.addSection(new MySection("Files("+files_list.size()+")",files_list,"file"));
                    }
                    if (folder_list.size()==0 && files_list.size() == 0){
                        tv_no_fields.setVisibility(View.VISIBLE);
                    }else {
                        tv_no_fields.setVisibility(View.GONE);
                    }


                    RecyclerView recyclerView = findViewById(R.id.rv_students_corner);
                    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),2);
                    // Headers span both columns and items take one. With Folders(3) and Files(1),
                    // position 0 is a full-width header, 1 and 2 share a row, 3 sits alone, 4 is
                    // the next header and 5 is the one file.
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override public int getSpanSize(int position) {
                            return (sectionAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) ? 2 : 1;
                        }
                    });


                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(sectionAdapter);

                }

            }

            @Override
            public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Top-level listing for role "1.0". It builds the grid the same way as
     * getPrimaryFoldersAndFiles but leaves current_folder_id as "homepage".
     */
    public void getFoldersAndFilesForStudent() {

        // The user id comes first here, while getPrimaryFoldersAndFiles passes the client id
        // first.
        apiService.getFoldersAndFilesForStudent(client_user_id,getClientId()).enqueue(new Callback<SignUpAfterOtpResponse>() {
            @Override
            public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

                if (response.body().getSuccess() == 1.0){

                    progress_bar_fields.setVisibility(View.GONE);
                    nsv.setVisibility(View.VISIBLE);

                    Map final_map = response.body().getResult();
                    YOUTUBE_KEY = (String) final_map.get("key");

                    ArrayList<Map> files_list = (ArrayList<Map>) final_map.get("files");
                    ArrayList<Map> folder_list = (ArrayList<Map>) final_map.get("folders");

                    // Create an adapter
                    SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
                    if (folder_list.size()!=0){
                        sectionAdapter.addSection(new MySection("Folders("+folder_list.size()+")",folder_list,"folder"));
                    }
                    if (files_list.size()!=0){
                        sectionAdapter.addSection(new MySection("Files("+files_list.size()+")",files_list,"file"));
                    }
                    if (folder_list.size()==0 && files_list.size() == 0){
                        tv_no_fields.setVisibility(View.VISIBLE);
                    }else {
                        tv_no_fields.setVisibility(View.GONE);
                    }

                    RecyclerView recyclerView = findViewById(R.id.rv_students_corner);
                    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override public int getSpanSize(int position) {
                            return (sectionAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) ? 2 : 1;
                        }
                    });


                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(sectionAdapter);

                }

            }

            @Override
            public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Lists the contents of current_folder_id, which is either the id from the launching intent or
     * the top folder id stored by getPrimaryFoldersAndFiles. It builds the grid the same way as
     * the other two listings.
     */
    public void getFoldersAndFilesOfFolder() {

        apiService.getFoldersAndFilesOfFolder(current_folder_id ,getClientId()).enqueue(new Callback<SignUpAfterOtpResponse>() {
            @Override
            public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {

                if (response.body().getSuccess() == 1.0){

                    progress_bar_fields.setVisibility(View.GONE);
                    nsv.setVisibility(View.VISIBLE);

                    Map final_map = response.body().getResult();
                    YOUTUBE_KEY = (String) final_map.get("key");

                    ArrayList<Map> files_list = (ArrayList<Map>) final_map.get("files");
                    ArrayList<Map> folder_list = (ArrayList<Map>) final_map.get("folders");

                    // Create an adapter
                    SectionedRecyclerViewAdapter sectionAdapter = new SectionedRecyclerViewAdapter();
                    if (folder_list.size()!=0){
                        sectionAdapter.addSection(new MySection("Folders("+folder_list.size()+")",folder_list,"folder"));
                    }
                    if (files_list.size()!=0){
                        sectionAdapter.addSection(new MySection("Files("+files_list.size()+")",files_list,"file"));
                    }
                    if (folder_list.size()==0 && files_list.size() == 0){
                        tv_no_fields.setVisibility(View.VISIBLE);
                    }else {
                        tv_no_fields.setVisibility(View.GONE);
                    }


                    RecyclerView recyclerView = findViewById(R.id.rv_students_corner);
                    GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(),2);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override public int getSpanSize(int position) {
                            return (sectionAdapter.getSectionItemViewType(position) == SectionedRecyclerViewAdapter.VIEW_TYPE_HEADER) ? 2 : 1;
                        }
                    });

                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(sectionAdapter);

                }

            }

            @Override
            public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * One headed group of the grid. type "folder" binds rows as folders, and any other value binds
     * them as files. The header title already includes the item count.
     */
    class MySection extends Section{

        String header_title ;
        ArrayList<Map> mapArrayList ;
        String type ;

        /**
         * Creates a section of folders or files with a header.
         */
        public MySection(String header_title, ArrayList<Map> mapArrayList, String type) {

            // call constructor with layout resources for this Section header and items
            super(SectionParameters.builder()
                    .itemResourceId(R.layout.adapter_object_file_folder)
                    .headerResourceId(R.layout.adapter_object_header)
                    .build());

            this.type = type ;
            this.header_title = header_title ;
            this.mapArrayList = mapArrayList ;


        }

        /**
         * The number of item rows equals the list size. The adapter adds the header on top of
         * these.
         */
        @Override
        public int getContentItemsTotal() {

            return  mapArrayList.size();

        }

        @Override
        public RecyclerView.ViewHolder getItemViewHolder(View view) {
            // return a custom instance of ViewHolder for the items of this section
            return new MyItemViewHolder(view);
        }



        /**
         * position is the index within this section's list, not the adapter position, so it
         * indexes mapArrayList directly.
         */
        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

            MyItemViewHolder itemHolder = (MyItemViewHolder) holder;

            if (type.equalsIgnoreCase("folder")){

                final String folder_id = String.valueOf(mapArrayList.get(position).get("folder_id"));
                final String folder_name = String.valueOf(mapArrayList.get(position).get("folder_name"));
                itemHolder.tvItem.setText(folder_name);
                itemHolder.ll_object_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Drilling into a folder starts a new instance of this activity. Its init
                        // sees a folder_id other than "homepage" and lists that folder, and Back
                        // returns to this level.
                        Intent intent = new Intent(ActivityStudyBin.this, ActivityStudyBin.class);
                        intent.putExtra("folder_id",folder_id);
                        intent.putExtra("folder_name",folder_name);
                        startActivity(intent);

                    }
                });

                itemHolder.iv_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Role "1.0" gets no options sheet. For the others, fileOrFolder is set
                        // first because openBottomSheet reads it immediately.
                        if (!role_role_id.equalsIgnoreCase("1.0")){
                            fileOrFolder = "folder";
                            openBottomSheet(mapArrayList.get(position));
                        }

                    }
                });


            }else{

                final String file_type = (String) mapArrayList.get(position).get("file_type");
                final String file_link = (String) mapArrayList.get(position).get("file_link");
                final String file_name = (String) mapArrayList.get(position).get("file_name");
                itemHolder.tvItem.setText(file_name);
                itemHolder.ll_object_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This listener is replaced inside showYoutubeVideo for "youtube" rows, so
                        // only other file types open through loadFile.
                        loadFile(file_link,file_name,file_type);
                    }
                });

                itemHolder.iv_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!role_role_id.equalsIgnoreCase("1.0")){
                            fileOrFolder = "file";
                            openBottomSheet(mapArrayList.get(position));
                        }
                    }
                });

                // Uploaded files store their extension with the leading dot, so the type is
                // compared as ".pdf", ".doc" and ".docx". "youtube" entries get a thumbnail
                // instead of an icon, and any other type falls back to the pdf icon. A recycled row
                // may have shown a thumbnail, so the icon is shown again first.
                itemHolder.iv_file_folder_icon.setVisibility(View.VISIBLE);
                itemHolder.video_thumbnail_image_view.setVisibility(View.GONE);
                if (file_type.equalsIgnoreCase(".pdf")){
                    itemHolder.iv_file_folder_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_pdf));
                }else if (file_type.equalsIgnoreCase(".doc")){
                    itemHolder.iv_file_folder_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_doc));
                }else if (file_type.equalsIgnoreCase(".docx")){
                    itemHolder.iv_file_folder_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_docx));
                }else if (file_type.equalsIgnoreCase("youtube")){
                    itemHolder.iv_file_folder_icon.setVisibility(View.GONE);
                    itemHolder.video_thumbnail_image_view.setVisibility(View.VISIBLE);
                    showYoutubeVideo(itemHolder,file_link);
                }else{
                    itemHolder.iv_file_folder_icon.setImageDrawable(getResources().getDrawable(R.drawable.ic_pdf));
                }


            }

        }

        /**
         * The title is set when the holder is created and the plain EmptyViewHolder is returned,
         * since the header has nothing to rebind afterwards.
         */
        @Override
        public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(header_title);
            return new SectionedRecyclerViewAdapter.EmptyViewHolder(view);

        }

    }

    /**
     * Caches the row's views so onBindItemViewHolder and showYoutubeVideo can reach the label,
     * icon, options button, click area and thumbnail.
     */
    class MyItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvItem;
        private final ImageView iv_file_folder_icon ;
        private final ImageView iv_options ;
        private final LinearLayout ll_object_layout ;
        YouTubeThumbnailView video_thumbnail_image_view ;


        public MyItemViewHolder(View itemView) {
            super(itemView);

            // The name label is looked up by the tv_total_marks id in adapter_object_file_folder.
            tvItem = itemView.findViewById(R.id.tv_total_marks);
            iv_file_folder_icon = itemView.findViewById(R.id.iv_file_folder_icon);
            iv_options = itemView.findViewById(R.id.iv_options);
            ll_object_layout = itemView.findViewById(R.id.ll_object_layout);
            video_thumbnail_image_view = itemView.findViewById(R.id.video_thumbnail_image_view);
        }
    }

    /**
     * Handles only the two buttons of the batch-sharing card.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id){

            // Cancel restores the grid and menu and clears both batch containers, so the next
            // shareWithBatches starts with empty containers. Batches already moved stay moved in
            // the row's lists.
            case R.id.tv_cancel_batches :
                cv_select_batches.setVisibility(View.GONE);
                nsv.setVisibility(View.VISIBLE);
                floatingActionMenu.setVisibility(View.VISIBLE);
                ll_unselected_batches.removeAllViews();
                ll_selected_batches.removeAllViews();
                break;

            // Done asks for confirmation in a dialog with a single text line, and only the
            // positive button sends the change.
            case R.id.tv_done_batches :

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityStudyBin.this);
                final LinearLayout container = new LinearLayout(this);
                container.setOrientation(LinearLayout.VERTICAL);

                TextView textView = new TextView(ActivityStudyBin.this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setText(getLabel("sure_to_change_batches"));
                textView.setTextSize(18);
                textView.setPadding(70,50,70,0);
                textView.setLayoutParams(lp);

                container.addView(textView);
                builder.setView(container);

                builder.setNegativeButton(getLabel("cancel"), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

                builder.setPositiveButton(getLabel("yes"), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The dialog closes before changeBatch shows its own progress dialog.
                        dialog.cancel();
                        changeBatch();

                    }
                });
                builder.show();

                break;

        }

    }

    /**
     * Sends the edited sharing of one folder or file. The server receives every selected batch
     * plus those unselected batches that carry a link id, both as JSON arrays of the batch maps.
     */
    public void changeBatch(){

        final ProgressDialog progress_bar = new ProgressDialog(this);
        progress_bar.setMessage("Changing...");
        progress_bar.show();

        ArrayList<Map> current_batches = new ArrayList<>();
        ArrayList<Map> changed_batches = new ArrayList<>();

        // Every selected batch is sent, whether or not it was already shared.
        for (int i  = 0 ; i < selected_batch_list.size() ; i ++){
            Map map = selected_batch_list.get(i);
            current_batches.add(map);
        }

        // An unselected batch is sent as changed only if its map has a batch_folder_id (for a
        // folder) or batch_file_id (for a file). The cast expects that value to be a Double or
        // absent.
        for (int i  = 0 ; i < unselected_batch_list.size() ; i ++){

            if (fileOrFolder.equalsIgnoreCase("folder")){
                Double batch_folder_id = (Double) unselected_batch_list.get(i).get("batch_folder_id");
                if (batch_folder_id !=null){
                    changed_batches.add(unselected_batch_list.get(i));
                }
            }else{
                Double batch_file_id = (Double) unselected_batch_list.get(i).get("batch_file_id");
                if (batch_file_id !=null){
                    changed_batches.add(unselected_batch_list.get(i));
                }
            }

        }

        // Gson turns each list of maps into a JSON array string, and the endpoints take those
        // strings as arguments.
        Gson gson = new Gson();
        String current_batch_array = gson.toJson(current_batches);
        String changed_batch_array = gson.toJson(changed_batches);


        // fileOrFolder chooses the endpoint, and folder_id_to_change_batch holds the matching
        // folder or file id set in shareWithBatches.
        if (fileOrFolder.equalsIgnoreCase("folder")){
            apiService.addFolderToBatch(folder_id_to_change_batch,current_batch_array,changed_batch_array).enqueue(new Callback<ClassSubjectResponse>() {
                @Override
                public void onResponse(Call<ClassSubjectResponse> call, Response<ClassSubjectResponse> response) {

                    // The progress dialog is dismissed on every outcome. Only success hides the
                    // card, restores the grid and clears the batch rows, so on failure the user
                    // can retry with Done.
                    if (response.body().getSuccess() == 1.0){

                        Toast.makeText(getApplicationContext(),"Batches changed successfully",Toast.LENGTH_SHORT).show();
                        cv_select_batches.setVisibility(View.GONE);
                        nsv.setVisibility(View.VISIBLE);
                        floatingActionMenu.setVisibility(View.VISIBLE);
                        progress_bar.dismiss();

                        ll_unselected_batches.removeAllViews();
                        ll_selected_batches.removeAllViews();

                    }else {
                        progress_bar.dismiss();
                        Toast.makeText(getApplicationContext(),"Batches not changed",Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ClassSubjectResponse> call, Throwable t) {
                    progress_bar.dismiss();
                    Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            apiService.addFileToBatch(folder_id_to_change_batch,current_batch_array,changed_batch_array).enqueue(new Callback<ClassSubjectResponse>() {
                @Override
                public void onResponse(Call<ClassSubjectResponse> call, Response<ClassSubjectResponse> response) {

                    if (response.body().getSuccess() == 1.0){

                        Toast.makeText(getApplicationContext(),"Batches changed successfully",Toast.LENGTH_SHORT).show();
                        cv_select_batches.setVisibility(View.GONE);
                        nsv.setVisibility(View.VISIBLE);
                        floatingActionMenu.setVisibility(View.VISIBLE);
                        progress_bar.dismiss();

                        ll_unselected_batches.removeAllViews();
                        ll_selected_batches.removeAllViews();

                    }else {
                        progress_bar.dismiss();
                        Toast.makeText(getApplicationContext(),"Batches not changed",Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<ClassSubjectResponse> call, Throwable t) {
                    progress_bar.dismiss();
                    Toast.makeText(getApplicationContext(),"API failure",Toast.LENGTH_SHORT).show();
                }
            });
        }


    }

    /**
     * Binds a "youtube" row: loads the thumbnail for the video id stored in file_link and makes a
     * tap open the player.
     */
    public void showYoutubeVideo( MyItemViewHolder myItemViewHolder ,final String file_link){

        // Each bind initialises the thumbnail view again with YOUTUBE_KEY, so a recycled row gets
        // a new loader every time.
        myItemViewHolder.video_thumbnail_image_view.initialize(YOUTUBE_KEY, new YouTubeThumbnailView.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, final YouTubeThumbnailLoader youTubeThumbnailLoader) {

                // file_link holds a video id here, not a URL. The same value is passed to the
                // player as "videoId".
                youTubeThumbnailLoader.setVideo(file_link);

                youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {

                    @Override
                    public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView1, String s) {

                        // The loader is released once its one thumbnail is loaded or has failed,
                        // because each bind initializes a new loader.
                        youTubeThumbnailLoader.release();

                    }

                    @Override
                    public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
                        youTubeThumbnailLoader.release();
                    }

                });

            }

            // If initialisation fails, the thumbnail stays empty but the row still opens the
            // player.
            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {

            }

        });

        // This replaces the loadFile listener set in onBindItemViewHolder, because this method
        // runs after that listener was attached.
        myItemViewHolder.ll_object_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ActivityStudyBin.this, PlayYouTubeVideo.class);
                intent.putExtra("videoId", file_link);
                intent.putExtra("KEY", YOUTUBE_KEY);
                intent.putExtra("chat_allowed", "false");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });


    }

    /**
     * Opens a file row. A copy saved in the app's attachments folder opens directly, otherwise the
     * link is shown through the Google Docs viewer in ActivityShowAttachment, and any exception
     * falls back to passing the raw URL.
     */
    private void loadFile(String url, String file_name, String file_Type){

        try {

            // The local copy is looked for under the URL's last path segment, so a link ending in
            // "/notes.pdf" is checked as attachments/notes.pdf in the app's files directory.
            String file_name_to_check = url.substring(url.lastIndexOf('/') + 1);
            File file = new File(getFilesDir() + "/attachments/" + file_name_to_check);
            if (file.exists()){

                Utility.openFile(this, getPackageName(), file);

            }else {
                // A URL with no dot at all matches neither branch, so nothing opens.
                if (url.contains(".")) {

                    String ext = url.substring(url.lastIndexOf("."));

                    // The text after the last dot counts as an extension only if it is at most six
                    // characters. If the last dot is in the host name, as in a link ending
                    // ".com/files/42" (13 characters), the viewer opens without a download.
                    if (ext.length() > 6) {
                        String doc_link = "<div> \n" + "<object type=\"text/html\" data=\"https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url) + "\" width=\"1000px\" height=\"1800px\">\n" + "</object>\n </div>";
                        Intent intent = new Intent(ActivityStudyBin.this, ActivityShowAttachment.class);
                        intent.putExtra("attachment_url", doc_link);
                        intent.putExtra("attachment_name", file_name);
                        intent.putExtra("type", file_Type);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {

                        // A short extension also starts a background download with a listener that
                        // does nothing, and the viewer opens at the same time. A later tap can
                        // then find the saved copy.
                        ItemClickViewPositionListener itemClickViewPositionListener = (position, v) -> {};

                        new DownloadTask(this, itemClickViewPositionListener).execute(url);

                        String doc_link = "<div> \n" + "<object type=\"text/html\" data=\"https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url) + "\" width=\"1000px\" height=\"1800px\">\n" + "</object>\n </div>";
                        Intent intent = new Intent(ActivityStudyBin.this, ActivityShowAttachment.class);
                        intent.putExtra("attachment_url", doc_link);
                        intent.putExtra("attachment_name", file_name);
                        intent.putExtra("type", file_Type);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }

        }catch (Exception e){
            // Any exception above, such as one from opening the local file, opens
            // ActivityShowAttachment with the raw URL instead of the viewer markup.
            e.printStackTrace();
            Intent intent2 = new Intent(ActivityStudyBin.this, ActivityShowAttachment.class);
            intent2.putExtra("attachment_url",url);
            intent2.putExtra("attachment_name",file_name);
            intent2.putExtra("type",file_Type);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
    }
}
