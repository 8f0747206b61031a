/*
 * Shows a checklist dialog for applying one ring as the incoming-call, message or alarm tone, or
 * for opening per-contact ring setup. Each row is a RingItem whose checked flag is kept in step
 * with its CheckBox by the adapter's listener. Row taps only flip that CheckBox, so both paths end
 * in the same listener, which may also ask for a SIM on dual-SIM phones and store it in
 * selectedSim. The OK button turns the checked rows and selectedSim into a bit mask and passes it
 * to ServiceHub. While the dialog is started, PlayerService is held locked.
 */
package com.soldaren.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.RingData;
import com.soldaren.player.PlayerService;
import com.soldaren.ringdyd.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.ui.utils.ForceDarkDialog;
import com.soldaren.util.DeviceUtils;
import com.soldaren.util.ServiceHub;
import com.soldaren.util.ThreadUtils;
import com.soldaren.util.widget.MessageDialog;
import com.umeng.analytics.MobclickAgent;

import app.core.base.log.Logger;

import java.util.ArrayList;

public class SetRingDialog extends ForceDarkDialog {

    /**
     * Kept from the constructor and used for resources, for building the nested dialogs and for
     * starting activities.
     */
    private Context context;
    private ListView listView;
    private Button cancelButton, okButton;
    private RingData ringData;
    private String listId;


    /**
     * Tags each row so handlers can react by kind rather than by position: contact rows open
     * another screen, and cailing rows get the purchase prompt and an inline image in their title.
     */
    private enum RingType {
        ring,// 设置铃声
        sms,// 设置信息铃声
        alarm,// 设置闹钟铃声
        contact,// 设置联系人铃声
        cailing// 设置彩铃
    }

    private final static String TAG = "SetRingDialog";
    private ArrayList<RingItem> items;
    private RingTypeAdapter adapter;
    /**
     * SIM picked in the chooser, 0 or 1 as the index of the chosen entry; read only when the OK
     * button builds the mask on a dual-SIM phone, and unchanged if the chooser closes without a
     * pick.
     */
    private int selectedSim = 0;

    /**
     * Model of one list row; checked starts from the constructor value and afterwards mirrors the
     * row's CheckBox through the adapter listener.
     */
    private class RingItem {
        private RingType type;
        private String title;
        private boolean checked;
        private int iconRes;

        RingItem(RingType type, String title, boolean checked, int iconRes) {
            this.type = type;
            this.title = title;
            this.checked = checked;
            this.iconRes = iconRes;
        }
    }

    public SetRingDialog(Context context, RingData ringData, String listId) {
        super(context, R.style.MelnoDexDialog);
        this.context = context;
        this.ringData = ringData;
        this.listId = listId;
    }

    /**
     * Both buttons write the answer into the entry second from the end of items and redraw the
     * list, so that row's CheckBox is re-bound to the chosen value.
     */
    private void showBuyCailingDialog() {
        new MessageDialog.DialogBuilder(context).setTitle(R.string.hint).setMessage(R.string.buy_cailing_confirm)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        items.get(items.size() - 2).checked = true;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        items.get(items.size() - 2).checked = false;
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Only types 0 and 1, the call and message rows, are handled; nothing is shown on single-SIM
     * phones or when DeviceUtils reports the SIMs not ready, and in those cases selectedSim keeps
     * its value.
     */
    private void showSimChoiceDialog(int type) {
        if (type != 0 && type != 1) {
            return;
        }
        if (DeviceUtils.isDualSimPhone()) {
            if (!DeviceUtils.isSimReady()) {
                return;
            }

            final String[] sim = {"sim卡1", "sim卡2"};

            // The first entry is preselected, but selectedSim changes only when the user taps an
            // entry; which is 0 or 1 to match the array.
            new AlertDialog.Builder(context).setTitle("请选择sim卡")
                    .setSingleChoiceItems(sim, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.debug(TAG, "is gionee phone, select sim card:" + which);
                                    selectedSim = which;
                                    dialog.dismiss();
                                }
                            }).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_set_ring);
        listView = (ListView) findViewById(R.id.set_ring_action_list);
        // Lets the rows, not the focusable CheckBox inside them, take focus, so row taps go to
        // itemClickListener.
        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(itemClickListener);

        cancelButton = (Button) findViewById(R.id.set_ring_cancel);
        adapter = new RingTypeAdapter();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        okButton = (Button) findViewById(R.id.set_ring__ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the mask from rows 0 to 2 only; the contact row never adds a bit.
                // Single-SIM example: call and alarm checked gives 1|4 = 5.
                int flags = 0;
                boolean isDualSim = DeviceUtils.isDualSimPhone();
                if (isDualSim) {
                    // 如果是多 sim 卡设备，则来电铃声和短信铃声可能根据选取的 sim 卡而不同，这里分别设置
                    if (items.get(0).checked || items.get(1).checked) {
                        int flag1 = 0;
                        if (items.get(0).checked) {// call
                            flag1 = (selectedSim == 0) ? 1 : 32;
                        }
                        int flag2 = 0;
                        if (items.get(1).checked) {//sms
                            flag2 = (selectedSim == 0) ? 64 : 128;
                        }
                        int flag3 = items.get(1).checked ? 2 : 0;
                        int flag4 = items.get(2).checked ? 4 : 0;
                        flags = flag1 | flag2 | flag3 | flag4;
                    } else {
                        // Neither call nor message is checked, so selectedSim does not matter and
                        // only the plain bits 1, 2 and 4 apply.
                        flags = ((items.get(0).checked) ? 1 : 0) |
                                ((items.get(1).checked) ? 2 : 0) |
                                ((items.get(2).checked) ? 4 : 0);
                    }
                } else {
                    // 单 sim 卡设备
                    flags = ((items.get(0).checked) ? 1 : 0) |
                            ((items.get(1).checked) ? 2 : 0) |
                            ((items.get(2).checked) ? 4 : 0);
                }
                // A final copy is needed because the anonymous Runnable can only capture final
                // locals.
                final int flags2 = flags;
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        // An all-zero mask means there is nothing to set, so ServiceHub is not
                        // called; the dialog still closes.
                        if (flags2 != 0) {
                            ServiceHub.getInstance(context).setRingtone(context, flags2, ringData, listId, true);
                        }
                    }
                });
                // Closes at once without waiting for the Runnable handed to ThreadUtils.
                dismiss();
            }
        });

        setCanceledOnTouchOutside(true);
        // Rows are built here, so items exists only after the dialog is first created; list
        // position equals index, which the OK handler and showSimChoiceDialog rely on. The call
        // row starts checked and the others unchecked.
        items = new ArrayList<RingItem>();
        items.add(new RingItem(RingType.ring, context.getResources().getString(R.string.set_ring_incoming_call),
                true, R.drawable.icon_ring_call));
        items.add(new RingItem(RingType.sms, context.getResources().getString(R.string.set_ring_message),
                false, R.drawable.icon_ring_sms));
        items.add(new RingItem(RingType.alarm, context.getResources().getString(R.string.set_ring_alarm),
                false, R.drawable.icon_ring_alarm));
        items.add(new RingItem(RingType.contact, context.getResources().getString(R.string.set_ring_contact),
                false, R.drawable.icon_ring_contact));

        // Set after items is filled, since the adapter reads items on every callback.
        listView.setAdapter(adapter);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // Only the CheckBox is flipped here; its listener from getView copies the state into
            // items and may open the SIM chooser.
            CheckBox selectedCb = (CheckBox) view.findViewById(R.id.checkbox);
            if (selectedCb.isChecked()) {
                Logger.debug(TAG, "onItemClick:" + pos + "set to unchecked");
                selectedCb.setChecked(false);
            } else {
                Logger.debug(TAG, "onItemClick:" + pos + "set to checked");
                selectedCb.setChecked(true);
            }
            // The contact row is toggled like the others, then the ring is handed over through
            // RingDDApp's extras and the list id through the intent before this dialog closes.
            if (items.get(pos).type == RingType.contact) {
                MobclickAgent.onEvent(context, "SET_CONTACT_RING");
                Intent intent = new Intent(context, ContactRingSettingActivity.class);
                RingDDApp.getInstance().putExtra("contact_ring_data", ringData);
                intent.putExtra("listid", listId);
                context.startActivity(intent);
                dismiss();
            }
        }
    };

    private class RingTypeAdapter extends BaseAdapter {
        /**
         * Resolves img tags in cailing titles: the src text is parsed as a drawable resource id
         * and drawn at 70% of its intrinsic size, e.g. a 45x45 drawable gets bounds of 31x31
         * because the int cast truncates 31.5.
         */
        Html.ImageGetter imageGetter = new Html.ImageGetter() {

            public Drawable getDrawable(String source) {
                int id = 0;
                try {
                    id = Integer.parseInt(source);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Drawable d = context.getResources().getDrawable(id);
                d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * 0.7), (int) (d.getIntrinsicHeight() * 0.7));
                return d;
            }
        };

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            // Views are reused, so everything below is applied again on each call, including a
            // fresh listener bound to this pos.
            if (null == convertView) {
                convertView = getLayoutInflater().inflate(R.layout.listitem_set_ring, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.ringtype_desc);
            final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkbox);
            ImageView iv = (ImageView) convertView.findViewById(R.id.ringtype_icon);
            // Installed before setChecked below, so a recycled CheckBox reports to this row rather
            // than to the row it showed before.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Both prompts fire only on a change from unchecked to checked compared with
                    // the model; re-binding a checked row calls setChecked(true) with checked
                    // already true, so no dialog opens while scrolling or after
                    // notifyDataSetChanged.
                    if (items.get(pos).type == RingType.cailing && isChecked && !items.get(pos).checked) {
                        showBuyCailingDialog();
                    }
                    if ((pos == 1 || pos == 0) && isChecked && !items.get(pos).checked) {
                        showSimChoiceDialog(pos); // 选择sim卡
                    }
                    // The model is updated only after the checks above, because they compare the
                    // old state with the new one.
                    items.get(pos).checked = isChecked;
                }
            });
            // The contact row draws an arrow instead of a check box, since tapping it leaves for
            // another screen.
            if (items.get(pos).type == RingType.contact) {
                cb.setBackgroundResource(R.drawable.btn_right_arrow);
            } else {
                cb.setBackgroundResource(R.drawable.checkbox_bk);
            }

            if (items.get(pos).checked) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }
            if (items.get(pos).type == RingType.cailing) {
                tv.setText(Html.fromHtml(items.get(pos).title + " <img src=\"2131231767\" align='center'/>", imageGetter, null));
            } else {
                tv.setText(items.get(pos).title);
            }
            iv.setImageResource(items.get(pos).iconRes);
            return convertView;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 锁定播放服务，解锁的工作放在 onStop() 里。
        PlayerService.setPlayLocked(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlayerService.setPlayLocked(false);
    }
}
