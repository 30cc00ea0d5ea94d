/*
 * Builds a page with an auto-cycling image slider of ten drawables and two buttons. One button
 * sends a fixed text through any app that accepts plain-text shares. The other opens the app's
 * store listing, but it is only made visible once the "StartTimes" preference count is above
 * three. Cycling starts at the end of onCreateView and is stopped in onStop.
 */
package diez.marc.sims4cheats.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import diez.marc.sims4cheats.R;

public class PhotosFragment extends Fragment {

    private SliderLayout sliderShow;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.photos_fragment,container,false);
        // The start count is read once when the view is created. A missing value counts as 0, so
        // the rating button stays in its layout default state on a first run.
        SharedPreferences sp = getContext().getSharedPreferences("StartTimes", Context.MODE_PRIVATE);
        final int startTimes = sp.getInt("StartTimes", 0);
        sliderShow = view.findViewById(R.id.slider);
        // A later call sets the duration again to 7000 before cycling starts, so this 6000 value
        // is superseded.
        sliderShow.setDuration(6000);
        DefaultSliderView sliderView1 = new DefaultSliderView(getContext());
        // Slides are shown in the order they are added here, which does not follow the drawable
        // numbering: image9 comes first and image2 comes ninth.
        sliderView1.image(R.drawable.image9);
        sliderShow.addSlider(sliderView1);
        DefaultSliderView sliderView2 = new DefaultSliderView(getContext());
        sliderView2.image(R.drawable.image1);
        sliderShow.addSlider(sliderView2);
        DefaultSliderView sliderView3 = new DefaultSliderView(getContext());
        sliderView3.image(R.drawable.image3);
        sliderShow.addSlider(sliderView3);
        DefaultSliderView sliderView4 = new DefaultSliderView(getContext());
        sliderView4.image(R.drawable.image4);
        sliderShow.addSlider(sliderView4);
        DefaultSliderView sliderView5 = new DefaultSliderView(getContext());
        sliderView5.image(R.drawable.image5);
        sliderShow.addSlider(sliderView5);
        DefaultSliderView sliderView6 = new DefaultSliderView(getContext());
        sliderView6.image(R.drawable.image6);
        sliderShow.addSlider(sliderView6);
        DefaultSliderView sliderView7 = new DefaultSliderView(getContext());
        sliderView7.image(R.drawable.image7);
        sliderShow.addSlider(sliderView7);
        DefaultSliderView sliderView8 = new DefaultSliderView(getContext());
        sliderView8.image(R.drawable.image8);
        sliderShow.addSlider(sliderView8);
        DefaultSliderView sliderView9 = new DefaultSliderView(getContext());
        sliderView9.image(R.drawable.image2);
        sliderShow.addSlider(sliderView9);
        DefaultSliderView sliderView10 = new DefaultSliderView(getContext());
        sliderView10.image(R.drawable.image10);
        sliderShow.addSlider(sliderView10);
        sliderShow.setDuration(7000);
        // Cycling starts only after all ten slides have been added, so the first rotation runs
        // over the full set.
        sliderShow.startAutoCycle();


        ImageButton bWhatsApp = view.findViewById(R.id.bWhatsApp);
        bWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent has no target package. It is a generic ACTION_SEND with plain text,
                // so the system lets the user pick any app that handles it.
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.send_text));
                whatsappIntent.setType("text/plain");
                startActivity(whatsappIntent);
            }
        });

        ImageButton bValora = view.findViewById(R.id.bValora);
        // The check is strictly greater than three, so the button appears from a stored count of 4
        // onward. Nothing here hides it again, so the layout's own visibility applies below that
        // count.
        if(startTimes>3){
            bValora.setVisibility(View.VISIBLE);
        }
        bValora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with an https URI is resolved by whichever installed app handles
                // that link, such as a browser or a store app.
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                launchBrowser.setData(Uri.parse("https://play.google.com/store/apps/details?id=diez.marc.sims4cheats"));
                startActivity(launchBrowser);
            }
        });

        return view;
    }

    @Override
    public void onStop() {
        // Cycling is halted before the superclass's onStop runs, so the slider does not keep
        // rotating while the fragment is stopped. It only starts again when onCreateView builds a
        // new view.
        sliderShow.stopAutoCycle();
        super.onStop();
    }


}
