/*
 * Shows the account menu as a fixed vertical list and reports taps to the host activity, which
 * must implement OnMenuClicked or attaching throws ClassCastException. The list is built in code
 * once the activity exists and is bound through a private adapter and view holder. Each tap sends
 * both the row position and the row's label, so the host can branch on either.
 */
package id.co.drarano.rsisitihajar.Fragments.Main;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import id.co.drarano.rsisitihajar.Models.MenuAccount;
import id.co.drarano.rsisitihajar.R;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends Fragment {

    private final String TAG = AccountFragment.class.getSimpleName();

    private OnMenuClicked menuClickedListener;
    private RecyclerView recyclerView;

    /**
     * Callback the host implements; position is the zero-based index into the list built by
     * initMenuAccount.
     */
    public interface OnMenuClicked {
        void onMenuClicked(int position, String name);
    }

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    public AccountFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMenuClicked) {
            menuClickedListener = (OnMenuClicked) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OnMenuClicked.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setup RecyclerView Adapter
        MenuAccountAdapter menuAccountAdapter = new MenuAccountAdapter(getActivity(), initMenuAccount());
        // Safe to declare fixed size because the menu list never changes after the adapter is
        // created.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(menuAccountAdapter);
    }

    /**
     * Builds eight entries in display order, and each index is the position the host receives.
     * Reordering or inserting an entry therefore shifts every later position; for example, moving
     * "Keluar" up one place makes it position 6 instead of 7.
     */
    private List<MenuAccount> initMenuAccount() {
        List<MenuAccount> menuAccounts = new ArrayList<>();

        menuAccounts.add(new MenuAccount(R.drawable.ic_account_box_black_24dp, "Profil"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_history_black_24dp, "Riwayat"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_attach_money_black_24dp, "Tagihan"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_assignment_ind_black_24dp, "Data Pasien Baru"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_sort_black_24dp, "Syarat dan Ketentuan"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_event_note_black_24dp, "Pengumuman"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_lock_black_24dp, "Ganti Password"));
        menuAccounts.add(new MenuAccount(R.drawable.ic_power_settings_new_black_24dp, "Keluar"));

        return menuAccounts;
    }

    // Adapter
    private class MenuAccountAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Holds the list it was given and never adds or removes entries.
         */
        private List<MenuAccount> accountList;
        private LayoutInflater inflater;

        private MenuAccountAdapter(Context context, List<MenuAccount> accountList) {
            this.accountList = accountList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.item_menu_account, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final MenuAccount menuAccount = accountList.get(position);

            holder.setData(menuAccount);
            // A new listener replaces the old one on every bind, so a recycled row always reports
            // the item it currently shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both values come from this bind: the position passed to onBindViewHolder and
                    // the bound item's label text.
                    menuClickedListener.onMenuClicked(position, menuAccount.getMenu());
                }
            });
        }

        @Override
        public int getItemCount() {
            return accountList.size();
        }
    }

    // ViewHolder
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView textView;

        private ViewHolder(View itemView) {
            super(itemView);
            // Icon and label views are looked up once per holder, so each later setData call only
            // assigns values.
            imageView = itemView.findViewById(R.id.iv_ima);
            textView = itemView.findViewById(R.id.tv_ima);
        }

        private void setData(MenuAccount menuAccount) {
            // The icon is a drawable resource id; the label is the same string the tap callback
            // reports.
            imageView.setImageResource(menuAccount.getResId());
            textView.setText(menuAccount.getMenu());
        }

    }
}
