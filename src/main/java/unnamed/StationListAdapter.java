/*
 * Binds search results to RecyclerView rows and reports a row tap to the listener through
 * onStationClick, with that row's station. The constructor keeps the list it was given, so the
 * caller changes that list and then calls refresh to redraw. Images load through the app's shared
 * Volley image loader.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.normerio.radio.sverige.AppController;
import com.normerio.radio.sverige.R;
import com.normerio.radio.sverige.model.CategoryDetailPojo;
import com.normerio.radio.sverige.model.GetCountriesResponse;
import com.normerio.radio.sverige.utils.AppFunction;

import java.util.List;

/** The search results: a row of image, name, city and country per station. */
public class StationListAdapter extends RecyclerView.Adapter<StationListAdapter.ViewHolder> {

    /**
     * Implemented by the host. FavoriteStationFragment also uses onOpenStation to open a station
     * from a list, passing the list, its source and the position.
     */
    public interface StationClickListener {
        void onStationClick(GetCountriesResponse.Station station);

        void onOpenStation(List<CategoryDetailPojo> genreDetail, String source, int position);
    }

    private final Context context;
    private final List<GetCountriesResponse.Station> stations;
    private final StationClickListener listener;

    public StationListAdapter(Context context, List<GetCountriesResponse.Station> stations, StationClickListener listener) {
        this.context = context;
        this.stations = stations;
        this.listener = listener;
    }

    /**
     * Redraws every row, since no finer change signal is sent; call it after any change to the
     * list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_station, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GetCountriesResponse.Station station = stations.get(position);
        // Loads through the shared loader and its 20-entry cache; while loading, or when loading
        // fails, the launcher icon set in ViewHolder shows instead.
        holder.image.setImageUrl(station.getImageurl(), AppController.getInstance().getImageLoader());
        // Example: callsign "ROCK &amp; POP FM", city Malmö and country Sweden give two lines,
        // "Rock & Pop Fm" and then "Malmö, Sweden".
        holder.name.setText(AppFunction.formatName(station.getCallsign().toLowerCase().replace("&amp;", "&")) + "\n" + station.getCity() + ", " + station.getCountry());
        // The lambda captures this row's station, so a recycled holder gets a new listener on
        // every bind.
        holder.itemView.setOnClickListener(view -> listener.onStationClick(station));
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView name;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_station_image);
            // Set once per holder, so the placeholder and the error image are both in place before
            // any URL is given.
            image.setDefaultImageResId(R.mipmap.ic_launcher);
            image.setErrorImageResId(R.mipmap.ic_launcher);
            name = view.findViewById(R.id.tv_station_name);
        }
    }
}
