/*
 * Shows the lesson catalogue as two lists, unlocked lessons and locked ones, and sells locked
 * lessons through in-app billing with IabHelper. onCreateView inflates the main layout and two
 * dialog layouts, connects a Google API client and, on first creation, starts billing setup; the
 * resulting inventory query marks purchased lessons in LessonDao and rebuilds both lists through
 * setList. Tapping an unlocked lesson opens a quiz dialog of its sub-lessons, and picking one
 * opens ResultActivity if it is finished or asks for confirmation before starting LessonActivity.
 * Tapping a locked lesson stores it in the bought fields and launches the purchase flow, whose
 * listener checks SKU and payload before updateBoughts moves the lesson across. onDestroy disposes
 * the helper.
 */
package br.com.cyroto.goabroad.goabroad;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import br.com.cyroto.goabroad.goabroad.adapters.MainActivityAdapter;
import br.com.cyroto.goabroad.goabroad.adapters.MainActivityAdapterLesson;
import br.com.cyroto.goabroad.goabroad.adapters.MainActivityAdapterOff;
import br.com.cyroto.goabroad.goabroad.dao.AnswerDao;
import br.com.cyroto.goabroad.goabroad.dao.LessonDao;
import br.com.cyroto.goabroad.goabroad.model.Lesson;
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;
import br.com.cyroto.goabroad.goabroad.util.IabHelper;
import br.com.cyroto.goabroad.goabroad.util.IabResult;
import br.com.cyroto.goabroad.goabroad.util.Inventory;
import br.com.cyroto.goabroad.goabroad.util.Purchase;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MainActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MainActivityFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Inflated once in onCreateView and reused as the content of dialogQuiz and dialogAreYouReady,
     * so the dialogs are created once and then shown again.
     */
    private View quizView;
    private View areYouReadyView;
    /**
     * The bought fields are filled by the locked-list click just before buy() and read back by
     * updateBoughts when the purchase flow returns. A second tap before that happens overwrites
     * them.
     */
    ParentLesson boughtItem;
    String boughtName;
    View boughtView;
    AlertDialog dialogQuiz;
    AlertDialog dialogAreYouReady;
    public Lesson lessonSelected;
    ProgressDialog progressDialog;
    /**
     * allList holds every parent lesson from LessonDao, and setList splits it by isBought into
     * lessonsList and lessonsListOff. All three are replaced on each rebuild.
     */
    public ArrayList<ParentLesson> allList;
    public ArrayList<ParentLesson> lessonsList;
    public ArrayList<ParentLesson> lessonsListOff;
    public ArrayList<Lesson> lessonsListQuiz;
    /**
     * Holds the name of the tapped parent lesson, not its id. The quiz click filters sub-lessons
     * by comparing their parent id with it.
     */
    public String parentid;
    /**
     * OBJECTS
     */
    // The helper object
    private IabHelper mHelper;

    /**
     * Also serves as the SKU. buy() sends it as a string, and the purchase listener compares
     * String.valueOf(boughtId) with the returned SKU.
     */
    int boughtId;
    /**
     * Token made in buy(). The purchase listener accepts a result only if the purchase's developer
     * payload equals it.
     */
    private String purchasePayload;
    /**
     * Read from the application resources when the class loads, so the MyApplication instance must
     * already exist the first time this class is touched.
     */
    private static final String x64EncodedPublicKey = MyApplication.getInstance().getResources().getString(R.string.x64EncodedPublicKey);
    /**
     * SKUs must stay numeric because the inventory listener parses each purchased SKU back into a
     * lesson id, for example "3" becomes doBought(3).
     */
    static String[] PRODUCT_IDS = { "1","2","3","4","5","6","7","8","9","10"
                                    };
    private View rootView;
    public Context context;


    GoogleApiClient googleApiClient;

    private MainActivityAdapter mAdapter;
    private MainActivityAdapterLesson mAdapterQuiz;
    private MainActivityAdapterOff mAdapterOff;

    private ListView listViewOff;
    private ListView listView;
    private ListView listViewQuiz;

    //
    // QUERY LISTENER
    //

    boolean isfirst;
    /**
     * Only the failed-setup branch writes this flag.
     */
    private boolean payment = false;
    /**
     * Runs after the setup query and after an already-owned purchase response. It always ends by
     * rebuilding the lists and dismissing progressDialog, which therefore must have been created
     * in onCreateView.
     */
    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.i("Script", "onQueryInventoryFinished()");

            if (result.isFailure()) {
                Log.i("Script", "onQueryInventoryFinished() : FAIL : " + result);
            }
            else if (inventory != null) {
                // Only SKUs for which the store returned details are logged and checked for a
                // purchase.
                for (int i=0; i < PRODUCT_IDS.length; i++ ) {
                    if ( inventory.hasDetails(PRODUCT_IDS[i]) ) {
                        Log.i("Script", "Id:" + inventory.getSkuDetails(PRODUCT_IDS[i]).getSku().toUpperCase() );
                        Log.i("Script", "Sku:" + inventory.getSkuDetails(PRODUCT_IDS[i]).getSku() );
                        Log.i("Script", "Title: " + inventory.getSkuDetails(PRODUCT_IDS[i]).getTitle());
                        Log.i("Script", "Type: " + inventory.getSkuDetails(PRODUCT_IDS[i]).getType());
                        Log.i("Script", "Price: " + inventory.getSkuDetails(PRODUCT_IDS[i]).getPrice());
                        Log.i("Script", "Description: " + inventory.getSkuDetails(PRODUCT_IDS[i]).getDescription());
                        Log.i("Script", "Status purchase: " + (inventory.hasPurchase(PRODUCT_IDS[i]) ? "COMPRADO" : "NaO COMPRADO") );
                        Log.i("Script", "-------------------------------------");

                        // Every purchased product marks its lesson as bought; non-numeric SKUs are skipped
                        try {
                            if (inventory.hasPurchase(PRODUCT_IDS[i])) {
                                inventory.getPurchase(PRODUCT_IDS[i]).getPurchaseState();
                                // The lesson id comes from the SKU in the returned details, so one
                                // SKU that is not a number is skipped by the catch below without
                                // stopping the loop.
                                int id = Integer.parseInt(inventory.getSkuDetails(PRODUCT_IDS[i]).getSku());
                                new LessonDao(context).doBought(id);
                            }
                        }catch (NumberFormatException e){

                        }

                    }
                }
            }
            else{
                Log.i("Script", "Inv:" + inventory );
            }

            // Reached on failure, on a null inventory and on success, so the lists always show the
            // current database state and the wait dialog always closes.
            setList();
            progressDialog.dismiss();

        }

    };

    //
    // PURCHASE LISTENER
    //

    private IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i("Script", "onIabPurchaseFinished()");

            // Response 0 (OK) unlocks the lesson; 7 (already owned) reloads the owned items
            if ( result.getResponse() != 0 && result.getResponse() != 7 ) {
                // ERROR PURCHASING
                if ( result.isFailure() ) {
                    Log.i("Script", "onIabPurchaseFinished() : FAIL : " + result);
                    return;
                }

                // Of all the products, only the first listed SKU is consumed, and only on this
                // non-OK path.
                if ( purchase.getSku().equalsIgnoreCase(PRODUCT_IDS[0]) ) {
                    // CONSUME THE PURCHASE
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }

                Log.i("Script", purchase.getSku().toUpperCase());
                Log.i("Script", "Order ID: " + purchase.getOrderId());
                Log.i("Script", "DeveloperPayload: " + purchase.getDeveloperPayload());
                return;
            }

            // For an item the store says is already owned, the inventory is queried again, which
            // marks it bought and rebuilds the lists instead of calling updateBoughts.
            if ( result.getResponse() == 7 ) {
                if (mHelper != null) mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
                return;
            }

            // Accepts only the purchase that was requested. For example, with boughtId 4, the SKU
            // must be "4" and the payload must equal the "token-NNNN" stored by buy(); any
            // mismatch or a null purchase leaves the lists unchanged.
            if ( purchase == null
                    || !String.valueOf(boughtId).equals(purchase.getSku())
                    || purchasePayload == null
                    || !purchasePayload.equals(purchase.getDeveloperPayload()) ) {
                Log.i("Script", "onIabPurchaseFinished() : purchase does not match request");
                return;
            }

            updateBoughts();
        }

    };

    //
    // CONSUME LISTENER
    //

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        // Only logs the outcome; consuming does not change any list or database row.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.i("Script", "onConsumeFinished()");

            if ( result.isFailure() ) {
                Log.i("Script", "onConsumeFinished() : FAIL : " + result);
                return;
            }
            else {
                Log.i("Script", "onConsumeFinished(" + purchase.getSku() + ") : SUCCESS");
                Log.i("Script", "Response (" + result.getResponse() + ")");
            }
        }

    };

    /**
     * setList and updateBoughts create new adapters, so a value given to the setter lasts only
     * until the next rebuild.
     */
    public MainActivityAdapter getAdapter() {
        return this.mAdapter;
    }

    public void setAdapter(MainActivityAdapter value) {
        this.mAdapter = value;
    }

    // Required empty public constructor
    public MainActivityFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment MainActivityFragment.
     */
    public static MainActivityFragment newInstance() {
        // No arguments are bundled, so every state field starts empty and is filled in
        // onCreateView.
        MainActivityFragment fragment = new MainActivityFragment();
        return fragment;
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context is used for DAOs and the API client; dialogs and intents use
        // getActivity() instead.
        context = getActivity().getApplicationContext();

        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        // Inflated against the container but not attached to it, so each view can later become
        // dialog content.
        quizView = inflater.inflate(R.layout.select_quiz,container,false);
        areYouReadyView = inflater.inflate(R.layout.are_you_ready,container,false);
        Button button_back = (Button)quizView.findViewById(R.id.backquiz);
        Button yesareyouready = (Button)areYouReadyView.findViewById(R.id.yesareyouready);
        Button noareyouready = (Button)areYouReadyView.findViewById(R.id.noareyouready);


        // dialogQuiz exists by the time this button is visible, because quizView is shown only
        // inside that dialog.
        button_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogQuiz.dismiss();
            }
        });
        noareyouready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAreYouReady.dismiss();
            }
        });
        // Uses lessonSelected, set by the quiz-list click that opened this dialog. The parentName
        // extra is looked up by the lesson id.
        yesareyouready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAreYouReady.dismiss();
                Intent intent = new Intent(getActivity(), LessonActivity.class);
                intent.putExtra("selectedId", lessonSelected.getId());
                intent.putExtra("parentId", lessonSelected.getParentId());
                intent.putExtra("name", lessonSelected.getName());
                intent.putExtra("parentName", new LessonDao(getActivity()).getLessonParentId(lessonSelected.getId()));


                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LessonActivity in the task and
                // finishes the activities above it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // A new client is built and connected on each onCreateView; the connection callbacks below
        // are empty.
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();
        googleApiClient.connect();

        // The store is set up once per fragment, so only that first setup shows the wait dialog.
        if (mHelper == null) {
            // The dialog is not cancelable, so the user waits until setup failure or the inventory
            // listener dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Aguarde...");
            progressDialog.show();
        }


        //
        // SET UP PURCHASES
        //

        if (mHelper == null) {
            mHelper = new IabHelper(getActivity(), x64EncodedPublicKey);

            // START IABHELPER SETUP
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

                @Override
                public void onIabSetupFinished(IabResult result) {

                    // On failure no inventory query follows, so the dialog has to be closed here.
                    if ( result.isFailure() ) {
                        Log.i("Script", "onIabSetupFinished() : FAIL : " + result);
                        payment = false;
                        progressDialog.dismiss();
                    }
                    else {
                        Log.i("Script", "onIabSetupFinished() : SUCCESS");

                        // QUERY ALL PRODUCT IDS OF THIS APPLICATION
                        List<String> additionalSkuList = new ArrayList<String>();
                        // Every PRODUCT_ID is requested, and passing true asks for SKU details as
                        // well, which the listener needs before it looks at purchases.
                        for (int i=0; i < PRODUCT_IDS.length; i++ ) {
                            additionalSkuList.add(PRODUCT_IDS[i]);
                        }
                        mHelper.queryInventoryAsync(true, additionalSkuList,
                                mQueryInventoryFinishedListener);
                    }

                }

            });

        }

        // Builds the lists at once from the local database; the inventory listener rebuilds them
        // later with purchase results.
        setList();

        return rootView;
    }

    /**
     * For each parent lesson, this counts answers in progress (1) and done (2) and compares the
     * done count with the lesson count. With 5 lessons and 5 done the status becomes 2; with 2
     * done or 1 in progress it becomes 1; otherwise the stored status is kept. A parent with 0
     * lessons and 0 done gets 2.
     */
    private void setList(){
        lessonsList = new ArrayList<ParentLesson>();
        lessonsListOff = new ArrayList<ParentLesson>();
        lessonsListQuiz = new ArrayList<Lesson>();

        allList = new LessonDao(context).getAllParent();

        for (int i = 0 ; i < allList.size();i++){
            int statusInProgress = new AnswerDao(getActivity()).countLessonStatus(1,allList.get(i).getName());
            int statusDone = new AnswerDao(getActivity()).countLessonStatus(2,allList.get(i).getName());

            if (statusDone == new LessonDao(getActivity()).countLesson(allList.get(i).getName())){
                allList.get(i).setStatus(2);
            }
            else if (statusInProgress >= 1 || statusDone >= 1){
                allList.get(i).setStatus(1);
            }

            if(allList.get(i).isBought())
                lessonsList.add(allList.get(i));
            else
                lessonsListOff.add(allList.get(i));
        }

        // Each list is resized to the full height of its rows so it shows every row without
        // scrolling.
        listView = (ListView) rootView.findViewById(R.id.listview);
        mAdapter = new MainActivityAdapter(getActivity(), lessonsList);
        listView.setAdapter(mAdapter);

        listViewOff = (ListView) rootView.findViewById(R.id.listviewoff);
        mAdapterOff = new MainActivityAdapterOff(getActivity(), lessonsListOff);
        listViewOff.setAdapter(mAdapterOff);

        listViewQuiz = (ListView) quizView.findViewById(R.id.listviewquiz);

        getListViewSize(listView);
        getListViewSize(listViewOff);

        // The click listeners are set again on every rebuild, replacing the previous ones.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All lessons are reloaded on each tap, and the adapter gets the parent name so it
                // can show only that parent's lessons.
                lessonsListQuiz = new LessonDao(context).getAllLessons();
                parentid = lessonsList.get(position).getName();
                mAdapterQuiz = new MainActivityAdapterLesson(getActivity(),lessonsListQuiz,parentid);
                listViewQuiz.setAdapter(mAdapterQuiz);
                getListViewSize(listViewQuiz);
                AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                // quizView can belong to only one dialog, so the first dialog is kept and shown
                // again rather than rebuilt.
                if(dialogQuiz == null){
                    dialogQuiz = alert.create();
                    dialogQuiz.setView(quizView);

                    dialogQuiz.show();
                }else{
                    dialogQuiz.show();
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        listViewOff.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // flagEndAsync clears the helper's busy state so a new purchase flow can start
                // even if an earlier async call never reported back.
                if (mHelper != null) mHelper.flagEndAsync();

                // getItem reads lessonsListOff, so position must be a row of the locked list.
                boughtId = getItem(position).getId();
                boughtName = lessonsListOff.get(position).getName();
                boughtItem = getItem(position);
                boughtView = view;
                buy(getItem(position).getId());
            }
        });

        listViewQuiz.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicou em lição X
                dialogQuiz.dismiss();
                // The dialog position is mapped back by filtering lessonsListQuiz
                // case-insensitively on parentid. This only finds the tapped lesson if the quiz
                // adapter shows rows in that same filtered order.
                ArrayList<Lesson> arrayQuiz = new ArrayList<Lesson>();
                for (int i=0;i<lessonsListQuiz.size();i++){
                    if(lessonsListQuiz.get(i).getParentId().equalsIgnoreCase(parentid))
                        arrayQuiz.add(lessonsListQuiz.get(i));
                }
                lessonSelected = arrayQuiz.get(position);
                // A finished lesson (status 2) goes straight to its results, with a toolbar title
                // of the form "name - parent" and the question data from LessonDao.
                if(lessonSelected.getStatus() == 2){
                    String parentId = new LessonDao(getActivity()).getLessonParentId(lessonSelected.getId());
                    startActivity(new Intent(getActivity(),ResultActivity.class)
                            .putExtra("lessonId",lessonSelected.getId())
                            .putExtra("text",lessonSelected.getText())
                            .putExtra("toolbar",lessonSelected.getName()+" - "+parentId)
                            .putExtra("questions",new LessonDao(getActivity()).getLessonById(lessonSelected.getId()).getQuestions()));
                }
                else {
                    // An unfinished lesson asks for confirmation first; the yes button then starts
                    // LessonActivity with lessonSelected.
                    AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                    if (dialogAreYouReady == null) {
                        dialogAreYouReady = alert.create();
                        dialogAreYouReady.setView(areYouReadyView);

                        dialogAreYouReady.show();
                    } else {
                        dialogAreYouReady.show();
                    }
                }
            }
        });
    }

    /**
     * The purchase is saved in the database, and the lesson is added to the unlocked list as a new
     * ParentLesson with status 0 and removed from the locked list by object identity. Both
     * adapters are then recreated and both lists resized.
     */
    public void updateBoughts() {
        new LessonDao(context).doBought(boughtId);
        lessonsList.add(new ParentLesson(boughtId, 0,boughtName, true));
        lessonsListOff.remove(boughtItem);

        // The 350 ms fade is attached to the tapped row's view before the adapters are replaced.
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.0f ) ;
        fadeOut.setDuration(350);
        boughtView.setAnimation(fadeOut);


        mAdapter = new MainActivityAdapter(getActivity(), lessonsList);
        listView.setAdapter(mAdapter);

        mAdapterOff = new MainActivityAdapterOff(getActivity(), lessonsListOff);
        listViewOff.setAdapter(mAdapterOff);

        getListViewSize(listView);
        getListViewSize(listViewOff);

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Rebuilding on resume shows progress made in LessonActivity, because the statuses are
     * recounted from AnswerDao.
     */
    @Override
    public void onResume() {
        super.onResume();
        setList();

    }

    /**
     * The connection callbacks do nothing, so the client's connection state never changes this
     * screen.
     */
    @Override
    public void onConnected(Bundle bundle) {
    }


    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public ParentLesson getItem(int position) {
        return lessonsListOff.get(position);
    }

    /**
     * Each row is built with the adapter and measured with unspecified size (0, 0), the heights
     * are summed, and one divider is added per gap. For example, 3 rows of 100 px with a 2 px
     * divider give 300 + 2 × 2 = 304.
     */
    public static void getListViewSize(ListView myListView) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // nothing to measure
            return;
        }


        // sum the heights of all items
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        // resize the list view to show every item
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        params.height = totalHeight + (myListView.getDividerHeight() * (myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("String:", "Height=" + String.valueOf(totalHeight));

    }
    /**
     * Both bounds are included. For (1000, 9999) nextInt(9000) gives 0 to 8999, and adding 1000
     * gives 1000 to 9999.
     */
    public static int randInt(int min, int max) {

        Random rand = new SecureRandom();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
    //
    // BUY
    //

    public void buy(int productId) {
        // Does nothing after onDestroy or before setup has created the helper.
        if(mHelper == null) return;

        Log.i("Script", "buy(" + productId + ")");

        // The payload is stored before launching so the purchase listener can compare it. Request
        // code 1002 must match the check in onActivityResult.
        purchasePayload = "token-" + randInt(1000, 9999);
        mHelper.launchPurchaseFlow(getActivity(), "" + productId, 1002, mIabPurchaseFinishedListener, purchasePayload);
    }

    //
    // BOUGHT
    //

    public void bought(View v) {
        // Queries purchases again; the inventory listener then marks them bought and rebuilds the
        // lists. The view argument is not used.
        Log.i("Script", "bought()");

        if (mHelper == null) return;

        mHelper.queryInventoryAsync(mQueryInventoryFinishedListener);
    }

    //
    // ACTIVITY RESULT
    //

    /**
     * Handle onActivityResult() and give it to mHelper
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Script", "onActivityResult(" + requestCode + ")");
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (requestCode == 1002 && resultCode == 0) {
            if ( !mHelper.handleActivityResult(requestCode, resultCode, data) ) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Destroying the helper when finished.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the helper after dispose means a later onCreateView on this instance sets
        // billing up again and shows the wait dialog.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

}
