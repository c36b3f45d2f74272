/*
 * Builds the help screen from a fixed list of three button rows and a horizontal list of stories
 * loaded from the server. The rows are support alone, then instruction with FAQ, then tariffs with
 * penalty, all shown through InfoButtonAdapter. Each button carries a Consumer that either opens a
 * web page through openUrl or starts the support activity. Loading the stories sets a flag in a
 * ProgressViewModel, which LoadingCallback observes, and the response reaches StoriesCallback
 * through a SingleLiveEvent. The hosting activity must implement TransportCardListener.
 */
package help.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.api.ApiClient;
import app.ui.SingleLiveEvent;
import app.viewmodel.ProgressViewModel;
import app.viewmodel.StoryCallback;
import app.ui.callbacks.TransportCardListener;
import rf.poputi.R;
import rf.poputi.Utils.CenteredToolbar;
import rf.poputi.Views.WebView.WebViewActivity;
import app.util.UtilsKt;

public class InfoFragment extends Fragment {

    /**
     * Set in onAttach from the host context; attaching to a host without the interface throws
     * instead.
     */
    public TransportCardListener listener;
    /**
     * Replaced with a new adapter each time onCreateView runs.
     */
    public InfoButtonAdapter buttonsAdapter;


    public InfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_info, container, false);
        CenteredToolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.help);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        ArrayList<InfoRow> infoRows = new ArrayList<InfoRow>();
        // The support button's title and subtitle get five leading spaces before the resource
        // text. With a null secondary, this row uses the one-button layout.
        infoRows.add(new InfoRow(
                new InfoButton("     " + getResources().getString(R.string.write_to_support),
                        "     " + getResources().getString(R.string.write_to_support_addiction),
                        R.drawable.ic_support,
                        new SupportClickListener(this))
                ,null
        ));

        // Neither button in this row has a subtitle, so the adapter hides both subtitle views.
        infoRows.add(
                new InfoRow(
                        new InfoButton(getResources().getString(R.string.instruction),
                                null,
                                R.drawable.ic_instructions,
                                new InstructionClickListener(this))
                        ,
                        new InfoButton(getResources().getString(R.string.faq),
                                null,
                                R.drawable.ic_faq,
                                new FaqClickListener(this))
                )
        );


        infoRows.add(
                new InfoRow(
                        new InfoButton(getResources().getString(R.string.tariffs),
                                null, R.drawable.ic_tariffs,
                                new TariffsClickListener(this))
                        ,
                        new InfoButton(getResources().getString(R.string.penalty),
                                null,
                                R.drawable.ic_penalty,
                                new PenaltyClickListener(this))
                )
        );

        buttonsAdapter = new InfoButtonAdapter(infoRows, getContext());
        ((RecyclerView) v.findViewById(R.id.btnsRv)).setAdapter(buttonsAdapter);

        RecyclerView storiesList = v.findViewById(R.id.storiesRv);
        storiesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Scoped to this fragment, so the same ViewModel instance is returned across view
        // recreation while the fragment lives.
        ProgressViewModel progressViewModel = new ViewModelProvider(this).get(ProgressViewModel.class);
        // Observed with the view's lifecycle, so this callback, which holds the view, is dropped
        // when the view is destroyed.
        progressViewModel.loading.observe(getViewLifecycleOwner(),new LoadingCallback(v));

        // show the loading indicator while the stories are requested
        progressViewModel.loading.setValue(Boolean.TRUE);
        // A fresh event is created on every view creation, so each onCreateView issues its own
        // stories request.
        SingleLiveEvent storiesLiveData = new SingleLiveEvent();
        // The user token gets the "Bearer " prefix, and enqueue runs the request asynchronously.
        // StoryCallback receives both the view model and the event it publishes the result into.
        ApiClient.INSTANCE.api.getMedia("Bearer " + UtilsKt.getUserToken()).enqueue(new StoryCallback(progressViewModel, storiesLiveData));
        storiesLiveData.observe(getViewLifecycleOwner(),new StoriesCallback(this, storiesList));
        return v;
    }

    /**
     * The instruction, FAQ, tariffs and penalty buttons all open their pages through here, passing
     * the URL under the "url_webview" extra; the support button starts its own activity instead.
     */
    public final void openUrl(String url) {
        startActivity(new Intent(getContext(), WebViewActivity.class).putExtra("url_webview", url));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TransportCardListener) {
            listener = (TransportCardListener) context;
        } else {
            // Throwing during attach makes a host without the listener fail at once rather than
            // later, when the listener is used.
            throw new RuntimeException(context.toString()
                    + " must implement OnMapInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * InfoRow and InfoButton are inner, non-static classes, so creating one needs an InfoFragment
     * instance, as onCreateView provides.
     */
    public class InfoRow {
        public InfoButton primary, secondary;

        public InfoRow( InfoButton primary, InfoButton secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }
    }

    public class InfoButton {
        public String title, subtitle;
        public int icon;
        /**
         * The row's click listener calls this with a null argument; a null action makes the click
         * do nothing.
         */
        public Consumer action;

        public InfoButton(String title, String subtitle, int icon, Consumer action) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.action = action;
        }
    }
}
