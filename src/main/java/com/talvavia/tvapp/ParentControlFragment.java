/*
 * Runs a parental-control settings screen in which a password gate guards a six-by-six grid of
 * rating locks and an on/off switch. On first entry the user creates a password. After that the
 * stored password must be typed, and a change-password form can replace it; the password, the
 * switch state and the first-entry flag all live in the private "config" SharedPreferences file.
 * Once the password matches, loadRatingData reads six TVDimension records into the flat list
 * mArrayPG and the grid shows it. Each cell click rewrites cells by a per-column rule, and
 * updateRatingData then writes every value back. One click listener dispatches all buttons by view
 * id, so every view field must be bound in onCreateView before any dialog method runs.
 */
package com.talvavia.tvapp;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Evtatro.util.LogUtils;
import com.Evtatro.util.TVDimension;

import java.util.ArrayList;

public class ParentControlFragment extends Fragment {
    private static String TAG = ParentControlFragment.class.getSimpleName();

    /**
     * Keys in the private "config" preferences file. parent_control holds the switch state and
     * reads as false when absent; parent_control_pwd holds the password and reads as "0000" when
     * absent.
     */
    private final String SHARE_FILE = "config";
    private final String SHARE_PARENT_CONTROL = "parent_control";
    private final String SHARE_PARENT_PWD = "parent_control_pwd";
    private Button mBtnPGPwdOK;
    private Button mBtnPGChangePwd;
    private Button mBtnPGNewPwdOK;
    private Button mBtnPGSwitch;
    private RelativeLayout mLayoutPG;
    private RelativeLayout mLayoutPGDialog;
    private LinearLayout mLayoutPGPwd;
    private LinearLayout mLayoutPGNewPwd;
    /**
     * Message line shared by all three password forms: each failure path makes it visible, and the
     * hide methods make it INVISIBLE again.
     */
    private TextView mTextPwdDesc;
    private EditText mEditPGPwd;
    private EditText mEditPGOldPwd;
    private EditText mEditPGNewPwd;
    private EditText mEditPGRetypePwd;

    /**
     * Grid of 36 cells drawn from mArrayPG, where a cell's index is row * 6 + column.
     */
    private GridView mGridPG; /**定义一个GridView对象*/
    /** 定义一个ArrayList来存评级锁定状态*/
    private ArrayList<Integer> mArrayPG;
    /**
     * One TVDimension per grid column, in the order ALL, FV, V, S, L, D. loadRatingData fills it
     * and updateRatingData writes back through it, so dm[k] always pairs with column k.
     */
    private TVDimension dm[] = new TVDimension[6];
    /*
    Grid layout: one row per rating in abb order,
    columns ALL, FV, V, S, L, D
    */
    private static int Rating_status_ALL[] = {1, 1, 1, 1, 1, 1};
    /**
     * Starting values only: loadRatingData replaces every one of these arrays with the result of
     * getLockStatus, and being static they are shared by all instances. With these defaults FV is
     * active only at TV-Y7, V, S and L from TV-PG to TV-MA, and D at TV-PG and TV-14; a clicked
     * cell holding -1 is ignored.
     */
    private static int Rating_status_FV[] = {-1, 1, -1, -1, -1, -1};
    private static int Rating_status_V[] = {-1, -1, -1, 1, 1, 1};
    private static int Rating_status_S[] = {-1, -1, -1, 1, 1, 1};
    private static int Rating_status_L[] = {-1, -1, -1, 1, 1, 1};
    private static int Rating_status_D[] = {-1, -1, -1, 1, 1, -1};
    /**
     * Rating names in grid row order; passing the same array to getLockStatus and setLockStatus
     * keeps position i tied to rating abb[i] both ways.
     */
    private final String [] abb = {"TV-Y", "TV-Y7", "TV-G", "TV-PG", "TV-14", "TV-MA"};

    private ParentControlAdapter mAdapaterPG;
    /**
     * This fragment only ever sets this to true, on every grid click, including clicks on -1
     * cells.
     */
    public  static boolean isSettingPC = false;


    /**
     * Single handler for the switch and all password buttons; each dialog method registers it on
     * the buttons it shows, so a button does nothing until its form has been shown once.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Flips the stored switch value and shows or hides layout_pg to match; commit
                // writes synchronously before the click returns.
                case R.id.button_pg_switch:
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
                    Boolean isPGon = sharedPreferences.getBoolean(SHARE_PARENT_CONTROL, false);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    if (isPGon){
                        mLayoutPG.setVisibility(View.INVISIBLE);
                        mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_off);
                        editor.putBoolean(SHARE_PARENT_CONTROL, false);
                    } else{
                        mLayoutPG.setVisibility(View.VISIBLE);
                        mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_on);
                        editor.putBoolean(SHARE_PARENT_CONTROL, true);
                    }
                    editor.commit();
                    break;
                // Create-password confirm button from the first-entry form.
                case R.id.btn_pg_set_pwd_sure:
                    judgeIfPwdDoubleCheckIsRight();
                    break;
                // Compares the typed text, untrimmed, with the stored password. On a match the
                // password form is hidden and the rating grid is built; otherwise the message line
                // and an error background stay until the field is touched again.
                case R.id.btn_pg_pwd_ok:
                    SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
                    String pwd = sharedPreferences2.getString(SHARE_PARENT_PWD,"0000");
                    if (mEditPGPwd.getText().toString().equals(pwd)) {
                        HidePwdDialog();
                        ShowRatingView();
                    } else {
                        mTextPwdDesc.setVisibility(View.VISIBLE);
                        mEditPGPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                    }
                    break;
                // Swaps the password form for the change-password form without checking anything
                // first.
                case R.id.btn_pg_change_pwd:
                    HidePwdDialog();
                    ShowNewPwdDialog();
                    break;
                // Checks the old password against the stored one first, then the retyped password
                // against the new one, and marks the failing fields. There is no emptiness check
                // here, so an empty new password with an empty retype is accepted and stored as
                // the empty string.
                case R.id.btn_pg_change_ok:
                    SharedPreferences sharedPreferences3 = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
                    String pwd1 = sharedPreferences3.getString(SHARE_PARENT_PWD,"0000");
                    if (!mEditPGOldPwd.getText().toString().equals(pwd1)) {
                        mTextPwdDesc.setVisibility(View.VISIBLE);
                        mEditPGOldPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                    } else {
                        String newPwd = mEditPGNewPwd.getText().toString();
                        if (!mEditPGRetypePwd.getText().toString().equals(newPwd)) {
                            mTextPwdDesc.setVisibility(View.VISIBLE);
                            mEditPGNewPwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                            mEditPGRetypePwd.setBackgroundResource(R.drawable.edit_pg_bg_error);
                        } else {
                            HideNewPwdDialog();
                            ShowPwdDialog();
                            SharedPreferences.Editor editor2 = sharedPreferences3.edit();
                            editor2.putString(SHARE_PARENT_PWD, newPwd);
                            editor2.commit();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stretches the inflated root to fill the parent in both directions.
        View rootView = inflater.inflate(R.layout.setting_parent_control, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayoutPG = (RelativeLayout)rootView.findViewById(R.id.layout_pg);
        mLayoutPGDialog = (RelativeLayout)rootView.findViewById(R.id.layout_pg_dialog);
        mLayoutPGPwd = (LinearLayout)rootView.findViewById(R.id.layout_pg_pwd);
        mLayoutPGNewPwd = (LinearLayout)rootView.findViewById(R.id.layout_pg_new_pwd);
        mTextPwdDesc = (TextView)rootView.findViewById(R.id.text_pwd_desc);
        mEditPGPwd = (EditText)rootView.findViewById(R.id.edit_pwd);
        mEditPGOldPwd = (EditText)rootView.findViewById(R.id.edit_old_pwd);
        mEditPGNewPwd = (EditText)rootView.findViewById(R.id.edit_new_pwd);
        mEditPGRetypePwd = (EditText)rootView.findViewById(R.id.edit_retype_pwd);
        mBtnPGPwdOK = (Button)rootView.findViewById(R.id.btn_pg_pwd_ok);
        mBtnPGChangePwd = (Button)rootView.findViewById(R.id.btn_pg_change_pwd);
        mBtnPGNewPwdOK = (Button)rootView.findViewById(R.id.btn_pg_change_ok);
        mBtnPGSwitch = (Button)rootView.findViewById(R.id.button_pg_switch);
        mGridPG = (GridView)rootView.findViewById(R.id.grid_parentcontrol);
        mLinearEditSecret = (LinearLayout)rootView.findViewById(R.id.layout_pg_set_pwd);
        mEditEnterPwd = (EditText)rootView.findViewById(R.id.edit_first_sure_pwd);
        mEditEnterPwdAgain = (EditText)rootView.findViewById(R.id.edit_second_sure_pwd);
        mBtnSurePwd = (Button)rootView.findViewById(R.id.btn_pg_set_pwd_sure);

        // Must follow the findViewById calls, because both of its branches use the dialog views
        // and buttons bound above.
        judgeIfFirstIntoPC();

        return rootView;
    }

    /**
     * isFirstGoInPC reads as true when absent, so a fresh install starts at the create-password
     * form; judgeIfPwdDoubleCheckIsRight sets it to false once a password is saved.
     */
    private void judgeIfFirstIntoPC(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        if ( sharedPreferences.getBoolean(SHARE_FIRST_GO_IN_PC,true) ) {
            showCreatePwd();
        }else {
            ShowPwdDialog();
        }
    }

    /**
     * Views of the first-entry create-password form, bound in onCreateView.
     */
    private LinearLayout mLinearEditSecret;
    private Button mBtnSurePwd;
    private EditText mEditEnterPwd;
    private EditText mEditEnterPwdAgain;
    private static final String SHARE_FIRST_GO_IN_PC = "isFirstGoInPC";

    /**
     * Shows the outer dialog container along with the create form, because the form sits inside
     * that container.
     */
    private void showCreatePwd(){
        mLayoutPGDialog.setVisibility(View.VISIBLE);
        mLinearEditSecret.setVisibility(View.VISIBLE);
        mBtnSurePwd.setOnClickListener( mClickListener);
    }

    /**
     * Both entries are trimmed before comparing, so "1234 " and " 1234" both become "1234" and
     * match.
     */
    private void judgeIfPwdDoubleCheckIsRight(){
        String firstPwd = mEditEnterPwd.getText().toString().trim();
        String secondSurePwd = mEditEnterPwdAgain.getText().toString().trim();
        LogUtils.d(LogUtils.TAG, "ParentControlFragment--judgeIfPwdDoubleCheckIsRight");
        // Either entry empty after trimming, for example only spaces, takes the error branch and
        // stores nothing.
        if( !"".equals(firstPwd) && !"".equals(secondSurePwd)){
            if( firstPwd.equals(secondSurePwd) ){
                // The flag and the password go into one edit. apply writes to disk in the
                // background but updates the in-memory preferences at once, so ShowPwdDialog below
                // already reads the new password.
                getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(SHARE_FIRST_GO_IN_PC, false)
                        .putString(SHARE_PARENT_PWD, firstPwd)
                        .apply();

                mLinearEditSecret.setVisibility(View.GONE);
                mTextPwdDesc.setVisibility(View.GONE);
                // Restores the normal message text, which the failure branches below replace with
                // error strings.
                mTextPwdDesc.setText(R.string.pg_pwd);

                ShowPwdDialog();
            }else{
                mTextPwdDesc.setVisibility(View.VISIBLE);
                mTextPwdDesc.setText( R.string.secret_is_matching);
            }
        }else{
            mTextPwdDesc.setVisibility(View.VISIBLE);
            mTextPwdDesc.setText( R.string.secret_cant_be_empty);
        }
    }
    /**
     * Shows the password-entry form and wires its buttons. It is reached on later entries, after
     * password creation, and after a password change.
     */
    private void ShowPwdDialog() {
        mLayoutPGDialog.setVisibility(View.VISIBLE);
        mLayoutPGPwd.setVisibility(View.VISIBLE);
        mBtnPGPwdOK.setOnClickListener(mClickListener);
        mBtnPGChangePwd.setOnClickListener(mClickListener);
        // Touching the field restores the normal background after a failed attempt; returning
        // false leaves the touch for the EditText to handle as usual.
        mEditPGPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGPwd.setBackgroundResource(R.drawable.edit_pg_bg);
                return false;
            }
        });
        // The hint shows "0000" when that is the stored value or when nothing is stored, because
        // "0000" is also the read default.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        String pwd = sharedPreferences.getString(SHARE_PARENT_PWD, "0000");
        if (pwd.equals("0000")) {
            mEditPGPwd.setHint("0000");
        } else {
            mEditPGPwd.setHint(R.string.pg_enter_pwd);
        }
    }

    /**
     * Hides only the password section; layout_pg_dialog stays visible. INVISIBLE keeps the message
     * line's space in the layout.
     */
    private void HidePwdDialog() {
        mLayoutPGPwd.setVisibility(View.GONE);
        mTextPwdDesc.setVisibility(View.INVISIBLE);
    }

    /**
     * Each of the three fields gets its own touch listener that clears its error background,
     * because a failed check can mark one or two of them.
     */
    private void ShowNewPwdDialog() {
        mLayoutPGPwd.setVisibility(View.GONE);
        mLayoutPGNewPwd.setVisibility(View.VISIBLE);
        mBtnPGNewPwdOK.setOnClickListener(mClickListener);
        mEditPGOldPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGOldPwd.setBackgroundResource(R.drawable.edit_pg_bg);
                return false;
            }
        });
        mEditPGNewPwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGNewPwd.setBackgroundResource(R.drawable.edit_pg_bg);
                return false;
            }
        });
        mEditPGRetypePwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEditPGRetypePwd.setBackgroundResource(R.drawable.edit_pg_bg);
                return false;
            }
        });
    }

    /**
     * Same hiding pattern as HidePwdDialog, applied to the change-password form.
     */
    private void HideNewPwdDialog() {
        mLayoutPGNewPwd.setVisibility(View.GONE);
        mTextPwdDesc.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the grid and switch after a correct password. loadRatingData must run before the
     * adapter is created, because it builds the mArrayPG list that the adapter receives.
     */
    private void ShowRatingView() {
        mBtnPGSwitch.setVisibility(View.VISIBLE);
        mBtnPGSwitch.setOnClickListener(mClickListener);

        mGridPG.setOnItemClickListener(mPGClickListener);
        loadRatingData();

        mAdapaterPG = new ParentControlAdapter(getActivity(), mArrayPG, R.layout.pg_item, new String[]{"pg_item"}, new int[]{R.id.image_pg});
        mGridPG.setAdapter(mAdapaterPG);
        mAdapaterPG.notifyDataSetChanged();
        // Draws the switch and layout_pg from the stored state, so the grid area is shown only
        // when the stored switch value is true.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
        Boolean isPGon = sharedPreferences.getBoolean(SHARE_PARENT_CONTROL, false);
        if (isPGon) {
            mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_on);
            mLayoutPG.setVisibility(View.VISIBLE);
        } else {
            mBtnPGSwitch.setBackgroundResource(R.drawable.btn_pg_off);
            mLayoutPG.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reads each column's TVDimension by name and takes its status per rating in abb order. The
     * flattening loop reads positions 0 to 5 of each returned array, so each must hold at least
     * six entries.
     */
    private void loadRatingData(){

        dm[0] = TVDimension.selectByName(getActivity(), 1, "All");
        Rating_status_ALL = dm[0].getLockStatus(abb);

        dm[1] = TVDimension.selectByName(getActivity(), 1, "Fantasy violence");
        Rating_status_FV = dm[1].getLockStatus(abb);

        dm[2] = TVDimension.selectByName(getActivity(), 1, "Violence");
        Rating_status_V = dm[2].getLockStatus(abb);

        dm[3] = TVDimension.selectByName(getActivity(), 1, "Sex");
        Rating_status_S = dm[3].getLockStatus(abb);

        dm[4] = TVDimension.selectByName(getActivity(), 1, "Language");
        Rating_status_L = dm[4].getLockStatus(abb);

        dm[5] = TVDimension.selectByName(getActivity(), 1, "Dialogue");
        Rating_status_D = dm[5].getLockStatus(abb);

        // Row-major flattening: row i contributes ALL, FV, V, S, L, D in turn, so FV at TV-Y7
        // lands at index 1 * 6 + 1 = 7.
        mArrayPG = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            mArrayPG.add(Rating_status_ALL[i]);
            mArrayPG.add(Rating_status_FV[i]);
            mArrayPG.add(Rating_status_V[i]);
            mArrayPG.add(Rating_status_S[i]);
            mArrayPG.add(Rating_status_L[i]);
            mArrayPG.add(Rating_status_D[i]);
        }
    }

    /**
     * Reverses the flattening in loadRatingData and saves the values. For example, index 26 gives
     * column 26 % 6 = 2 and row 26 / 6 = 4, so it is stored in Rating_status_V[4], the TV-14
     * entry.
     */
    private void updateRatingData(){
        Log.d(TAG, "mArrayPG.size()=" + mArrayPG.size());
        //-1 代表不锁,0代表锁定灰，1代表没锁并且锁◎
        int column;
        int row;
        for(int i = 0; i < mArrayPG.size(); i++) {
            column = i % 6;
            row = i / 6;
            Log.d(TAG,String.format("index=%d,column=%d,row=%d ",i,column,row));
            switch (column){
                case 0:
                    Rating_status_ALL[row] = mArrayPG.get(i);
                    break;
                case 1:
                    Rating_status_FV[row] = mArrayPG.get(i);
                    break;
                case 2:
                    Rating_status_V[row] = mArrayPG.get(i);
                    break;
                case 3:
                    Rating_status_S[row] = mArrayPG.get(i);
                    break;
                case 4:
                    Rating_status_L[row] = mArrayPG.get(i);
                    break;
                case 5:
                    Rating_status_D[row] = mArrayPG.get(i);
                    break;
                default:
                    break;
            }
        }
        // Writes every column back on each call, not just the one that changed.
        dm[0].setLockStatus(abb, Rating_status_ALL);
        dm[1].setLockStatus(abb, Rating_status_FV);
        dm[2].setLockStatus(abb, Rating_status_V);
        dm[3].setLockStatus(abb, Rating_status_S);
        dm[4].setLockStatus(abb, Rating_status_L);
        dm[5].setLockStatus(abb, Rating_status_D);
    }
    /**
     * Toggles a cell between 0 and 1 and carries the change to related cells by a rule per column.
     * A clicked value of 0 moves cells to 1; any other value moves them to 0.
     */
    private AdapterView.OnItemClickListener mPGClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
            isSettingPC = true;
            int value = mArrayPG.get(position);

            // A cell holding -1 stays inert, although the flag above has already been set.
            if( value == -1 ) {
                return;
            }
            // For example, position 26 gives column 2, row 4, which is V at TV-14.
            int column = position%6;
            int row = position/6;
            Log.d(TAG,"mPGClickListener value="+value+"column="+column+",row="+row);
            switch (column){
                case 0:
                // The TV-Y and TV-Y7 rows of ALL. From 0, the clicked row and any lower one among
                // these two become 1, and FV at TV-Y7 (index 7) follows. From 1, ALL cells at or
                // above the click become 0, skipping negative ones; clicking index 6 also turns
                // index 0 and, if it is 1, index 7 to 0.
                if (row <= 1) {
                    if (value == 0) {
                        for (int i = position; i < mArrayPG.size(); i++) {
                            if ((i % 6) == 0) {
                                int rowtmp = i / 6;
                                if (rowtmp < 2)
                                    mArrayPG.set(i, 1);
                            }
                            if ((i % 6) == 1) {
                                int rowtmp = i / 6;
                                if (rowtmp == 1) {
                                    if (mArrayPG.get(i) == 0) {
                                        mArrayPG.set(i, 1);
                                    }
                                }
                            }
                        }
                    } else {
                        // Only column-0 cells at index 0 and 6 can meet i <= position here,
                        // because row is at most 1.
                        for (int i = 0; i < mArrayPG.size(); i++) {
                            if ((i % 6) == 0) {
                                if (i <= position) {
                                    if (mArrayPG.get(i) < 0) {
                                        continue;
                                    }
                                    mArrayPG.set(i, 0);
                                }
                            }
                            if ((i % 6) == 1) {
                                if (((i / 6) == 1) && (row == 1)) {
                                    if (mArrayPG.get(i) == 1) {
                                        mArrayPG.set(i, 0);
                                    }
                                }
                            }
                        }
                    }
                }else{
                    // Rows TV-G and up. From 0, every non-negative cell from the clicked one to
                    // the end of the list becomes 1, across all columns of the later rows;
                    // clicking index 18 touches indices 18 to 35.
                    if (value == 0) {
                        for (int i = position; i < mArrayPG.size(); i++) {
                            if (mArrayPG.get(i) != -1) {
                                mArrayPG.set(i, 1);
                            }
                        }
                    } else {
                        // From 1, cells equal to 1 in rows 2 through the clicked row become 0,
                        // across all columns. Rows 0 and 1 are left alone, and the loop stops at
                        // the first row past the click.
                        for (int i = 0; i < mArrayPG.size(); i++) {
                            int rowtmp = i / 6;
                            if (rowtmp > 1) {
                                if (rowtmp <= row) {
                                    if (mArrayPG.get(i) == 1) {
                                        mArrayPG.set(i, 0);
                                    }
                                }else{
                                    break;
                                }
                            }
                        }
                    }
                }
                    break;
                // FV column. From 0, every non-negative FV cell in the whole column becomes 1.
                // From 1, non-negative FV cells at or above the click become 0, and so do the ALL
                // cells in rows up to the click, including ones holding -1.
                case 1:
                    if( value == 0 ){//设为锁定状态
                        for(int i = 0; i < mArrayPG.size(); i++){
                            if((i%6) == 1){
                               if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 1);
                                }
                            }
                        }
                    }else{//设为显示状态后，需要同第0列一起变化
                        for(int i = 0; i <= position; i++){
                            if((i%6) == 1){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 0);
                                }
                            }
                            if((i%6) == 0){
                                int rowtmp = i/6;
                                if( rowtmp <= row ){
                                    mArrayPG.set(i, 0);
                                }
                            }
                        }
                    }
                    break;
                // V column; the columns S, L and D below follow the same rule. From 0,
                // non-negative cells of this column from the click downward become 1. From 1,
                // non-negative cells of this column at or above the click become 0, and so do ALL
                // cells from TV-PG (row 3) to the clicked row; clicking index 26 clears ALL at
                // indices 18 and 24.
                case 2:
                    if( value == 0 ){//设为锁定状态
                        for(int i = position; i < mArrayPG.size(); i++){
                            if((i%6) == 2){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 1);
                                }
                            }
                        }
                    }else{//设为显示状态后，需要同第0列一起变化
                        for(int i = 0; i <= position; i++){
                            if((i%6) == 2){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 0);
                                }
                            }
                            if((i%6) == 0){
                                int rowtmp = i/6;
                                if( rowtmp <= row && rowtmp >= 3){
                                    mArrayPG.set(i, 0);
                                }
                            }
                        }
                    }
                    break;
                // Same rule as column 2, applied to the S column.
                case 3:
                    if( value == 0 ){//设为锁定状态
                        for(int i = position; i < mArrayPG.size(); i++){
                            if((i%6) == 3){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 1);
                                }
                            }
                        }
                    }else{//设为显示状态后，需要同第0列一起变化
                        for(int i = 0; i <= position; i++){
                            if((i%6) == 3){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 0);
                                }
                            }
                            if((i%6) == 0){
                                int rowtmp = i/6;
                                if( rowtmp <= row && rowtmp >= 3){
                                    mArrayPG.set(i, 0);
                                }
                            }
                        }
                    }
                    break;
                // Same rule as column 2, applied to the L column.
                case 4:
                    if( value == 0 ){//设为锁定状态
                        for(int i = position; i < mArrayPG.size(); i++){
                            if((i%6) == 4){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 1);
                                }
                            }
                        }
                    }else{//设为显示状态后，需要同第0列一起变化
                        for(int i = 0; i <= position; i++){
                            if((i%6) == 4){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 0);
                                }
                            }
                            if((i%6) == 0){
                                int rowtmp = i/6;
                                if( rowtmp <= row && rowtmp >= 3 ){
                                    mArrayPG.set(i, 0);
                                }
                            }
                        }
                    }
                    break;
                // Same rule as column 2, applied to the D column.
                case 5:
                    if( value == 0 ){//设为锁定状态
                        for(int i = position; i < mArrayPG.size(); i++){
                            if((i%6) == 5){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 1);
                                }
                            }
                        }
                    }else{//设为显示状态后，需要同第0列一起变化
                        for(int i = 0; i <= position; i++){
                            if((i%6) == 5){
                                if( mArrayPG.get(i) >= 0 ){//当该状态处于显示时
                                    mArrayPG.set(i, 0);
                                }
                            }
                            if((i%6) == 0){
                                int rowtmp = i/6;
                                if( rowtmp <= row && rowtmp >= 3 ){
                                    mArrayPG.set(i, 0);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // The list was changed in place, so the grid is told to rebuild its cells, and every
            // value is then saved back through the six TVDimension records.
            mAdapaterPG.notifyDataSetInvalidated();
            updateRatingData();
        }
    };

}
