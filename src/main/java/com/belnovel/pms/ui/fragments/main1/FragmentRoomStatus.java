/*
 * Shows a room-price and room-status calendar for the owner's room models and lets the user edit
 * it. setView starts firstLoadData, which fetches every unit with its room models, flattens them
 * into one list, picks the model at currRoomModelIndex and then fetches that model's calendar from
 * currDate to limitEndDate into the DatePicker. The picker's callbacks keep selectorDates and
 * sectionACell up to date. The open/close, stock and price dialogs build request bodies from
 * currRoomModel, selectorDates and the checked weekdays, and each success reloads the calendar
 * through loadRoomModelData. initView must run before setView, because firstLoadData uses the
 * views and dates that initView sets.
 */
package com.belnovel.pms.ui.fragments.main1;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.BaseButton;
import com.belnovel.framework.uikit.widget.ClearEditText;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.CustomViewDialogF;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.RMCalendarCell;
import com.belnovel.pms.net.model.RMRestFull;
import com.belnovel.pms.net.model.RoomModel;
import com.belnovel.pms.net.model.RoomModelDetail;
import com.belnovel.pms.net.model.RoomModelDetailRestFull;
import com.belnovel.pms.net.model.UnitAndRM;
import com.belnovel.pms.net.model.body.ModifyOwnerRMBody;
import com.belnovel.pms.net.model.body.ModifyOwnerRMPriceBody;
import com.belnovel.pms.widget.DCTitleBarView;
import com.belnovel.pms.widget.OneWeekDayView;
import com.belnovel.pms.widget.calendar.cons.DPMode;
import com.belnovel.pms.widget.calendar.views.DatePicker;
import com.belnovel.pms.widget.window.RoomStatusSelectRoomPopWindow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class FragmentRoomStatus extends DCPMSBaseFragment implements View.OnClickListener {
    private LinearLayout button_switch_layout;
    /**
     * Room model whose calendar is shown. It stays null until the first load succeeds, and every
     * action method returns early while it is null.
     */
    private RoomModel currRoomModel;
    private ImageView iconExpanded;
    private TextView titleRoomName;
    private DCTitleBarView titleBarView;
    private DatePicker datePicker;
    private TextView openCloseRoom, changeRepertory, changeRoomprice;

    /**
     * Dates currently selected in the picker, stored as yyyy/MM/dd strings. Each selection
     * replaces this list, and the action dialogs require it to be non-empty.
     */
    private List<String> selectorDates = new ArrayList<>();
    /**
     * Start and end of the calendar window. They are passed to the picker and to every
     * searchListRMCalendar call, so all loads query the same range.
     */
    private Date currDate, limitEndDate;
    private int limit = 180;
    private View rootView;
    private RoomStatusSelectRoomPopWindow roomStatusSelectRoomPopWindow;
    /**
     * Position of currRoomModel in the flattened list built by firstLoadData. The popup sets it,
     * and firstLoadData uses it to pick the model again on a later first load.
     */
    private int currRoomModelIndex = 0;
    /**
     * Last cell reported through onSectionASelected. changeRepertory reads its count to show the
     * current stock when exactly one date is selected.
     */
    private RMCalendarCell sectionACell;

    @Override
    protected void initView(View rootView) {
        this.rootView = rootView;
        titleBarView = (DCTitleBarView) rootView.findViewById(R.id.title_layout);
        titleBarView.initCenterTitle("房价房态");
        // The left button refreshes only the calendar of the current room model when one exists,
        // which leaves the room model list and title view unchanged.
        titleBarView.initLeft("刷新", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首次加载可能失败，此时没有当前房型，需重新走首次加载
                if (currRoomModel != null) {
                    loadRoomModelData(currRoomModel.roomModelId);
                } else {
                    firstLoadData();
                }
            }
        });
        // The right button fetches the current room model's detail first, so the base price dialog
        // opens pre-filled with values from the server.
        titleBarView.initRight("基础房价", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currRoomModel == null) {
                    return;
                }
                showProgress();
                addSubscrebe(ApiWrapperDCPMS.searchDetailRMInfo(currRoomModel.roomModelId).subscribe(new NewSubscriber<RoomModelDetailRestFull>(mContext) {
                    @Override
                    public void onNext(RoomModelDetailRestFull roomModelDetailRestFull) {
                        super.onNext(roomModelDetailRestFull);
                        dismissProgress();
                        // Progress is dismissed before the dialog is built. basicRoomPrice itself
                        // returns without showing anything if the detail or its roomModelBase is
                        // null.
                        basicRoomPrice(roomModelDetailRestFull.detail);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));


            }
        });

        roomStatusSelectRoomPopWindow = new RoomStatusSelectRoomPopWindow(getActivity());

        button_switch_layout = (LinearLayout) rootView.findViewById(R.id.button_switch_layout);
        datePicker = (DatePicker) rootView.findViewById(R.id.datePicker);

        // Formatting today with yyyy/MM/dd and converting it back drops the time of day, so the
        // window and the picker's today marker start at the beginning of the current day.
        currDate = DateUtils.formatStringByFormat(DateUtils.format(new Date(System.currentTimeMillis()), "yyyy/MM/dd"), "yyyy/MM/dd");
        // limitEndDate is derived from currDate and limit (180), and it bounds both the selectable
        // range and the calendar query.
        limitEndDate = DateUtils.setLimitEndDate(currDate, limit);

        datePicker.setCurrDate(currDate, limitEndDate);
        datePicker.setVERScrollYear(false);
        datePicker.setTodayDisplay(true);
        // MULTIPLE_SECTION mode lets the user select a span of dates. The list delivered to
        // onDateSelected is what fills selectorDates.
        datePicker.setMode(DPMode.MULTIPLE_SECTION);

        datePicker.setOnDateSelectedListener(new DatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(List<String> list) {// yyyy-M-d
                // A fresh list is assigned rather than clearing the old one. A request body that
                // already holds the old list by reference therefore keeps its dates.
                selectorDates = new ArrayList<>();
                if (list != null && list.size() > 0) {
                    button_switch_layout.setVisibility(View.VISIBLE);
                    for (String date : list) {
                        // The picker reports dates as yyyy-M-d. They are converted to zero-padded
                        // yyyy/MM/dd, so a month of 3 becomes 03, which is the form the dialogs
                        // display and the modify requests send.
                        selectorDates.add(DateUtils.changeFormatTime(date, "yyyy-M-d", "yyyy/MM/dd"));
                    }
                } else {
                    button_switch_layout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSectionASelected(RMCalendarCell cell) {
                // Only the cell is kept here. Its count is read later, when the stock dialog opens
                // for a single date.
                sectionACell = cell;
            }
        });

        openCloseRoom = (TextView) rootView.findViewById(R.id.roomstatus_open_or_close_room);
        changeRepertory = (TextView) rootView.findViewById(R.id.roomstatus_change_repertory);
        changeRoomprice = (TextView) rootView.findViewById(R.id.roomstatus_change_roomprice);

        openCloseRoom.setOnClickListener(this);
        changeRepertory.setOnClickListener(this);
        changeRoomprice.setOnClickListener(this);

    }

    @Override
    protected void setView() {
        firstLoadData();
    }

    /**
     * Builds the custom centre title showing a room model name with an expand arrow. Tapping it
     * opens the room model picker popup over the given list.
     */
    private View getTitleView(final ArrayList<RoomModel> roomModels) {
        View titleView = LayoutInflater.from(mContext).inflate(R.layout.layout_title_roomstatus, null);
        titleRoomName = (TextView) titleView.findViewById(R.id.roomstatus_room_name);
        iconExpanded = (ImageView) titleView.findViewById(R.id.roomstatus_icon_expanded);
        titleRoomName.setText(roomModels.get(0).roomModelName);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when it is not already showing. The arrow switches to the
                // down icon while it is open and back to up in onDismiss, so the icon tracks the
                // popup state.
                if (!roomStatusSelectRoomPopWindow.isshow()) {
                    iconExpanded.setImageResource(R.mipmap.icon_expanded_down);
                    roomStatusSelectRoomPopWindow.openRoomInfoPopup(titleBarView, rootView, roomModels, currRoomModelIndex, new RoomStatusSelectRoomPopWindow.OnChangeRMListener() {
                        @Override
                        public void onChangeRM(RoomModel roomModel, int index) {
                            // The chosen index is stored before reloading. The next popup open
                            // then receives it, and firstLoadData selects the same model.
                            currRoomModelIndex = index;
                            currRoomModel = roomModel;
                            titleRoomName.setText(roomModel.roomModelName);
                            loadRoomModelData(roomModel.roomModelId);
                        }
                    }, new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            iconExpanded.setImageResource(R.mipmap.icon_expanded_up);
                        }
                    });
                }

            }
        });
        return titleView;
    }


    /**
     * 加载全部门店的房型列表，取当前房型后再加载其房态日历
     **/
    private void firstLoadData() {
        showProgress();
        // flatMap chains the two requests: the room model list response is turned into the
        // calendar request for the selected model. Only that calendar response reaches onNext
        // below.
        addSubscrebe(ApiWrapperDCPMS.searchListOwnerRM().flatMap(new Func1<RMRestFull, Observable<RMRestFull>>() {
            @Override
            public Observable<RMRestFull> call(RMRestFull rmRestFull) {
                ArrayList<RoomModel> list = new ArrayList<RoomModel>();
                // Each unit's room models are copied into new RoomModel objects that also carry
                // the unit id and name. For example, units with 2 and 3 models give a flat list of
                // 5, and index 0 is the first model of the first unit.
                for (UnitAndRM unitAndRM : rmRestFull.unitAndRMList) {
                    if (unitAndRM.roomModelList != null) {
                        for (RoomModel roomModel : unitAndRM.roomModelList) {
                            RoomModel model = new RoomModel();
                            model.unitId = unitAndRM.unitId;
                            model.unitName = unitAndRM.unitName;
                            model.roomModelId = roomModel.roomModelId;
                            model.roomModelName = roomModel.roomModelName;
                            list.add(model);
                        }
                    }
                }

                // The list must be longer than currRoomModelIndex. With an empty list, or an index
                // past the end, no calendar is requested and the no-room-model dialog is shown
                // instead.
                if (list != null && list.size() > currRoomModelIndex) {
                    // The title view is rebuilt from the new list so the popup offers the current
                    // set of room models.
                    titleBarView.initCenterCustom(getTitleView(list));
                    currRoomModel = list.get(currRoomModelIndex);
                    // The calendar window is sent as formatted strings in yyyy/MM/dd HH:mm:ss,
                    // covering currDate through limitEndDate.
                    return ApiWrapperDCPMS.searchListRMCalendar(currRoomModel.roomModelId, DateUtils.formatDateByFormat(currDate, "yyyy/MM/dd HH:mm:ss"), DateUtils.formatDateByFormat(limitEndDate, "yyyy/MM/dd HH:mm:ss"));
                } else {
                    dismissProgress();
                    showNoRoomModel();
                    return null;
                }
            }
        }).subscribe(new NewSubscriber<RMRestFull>(mContext) {
            @Override
            public void onNext(RMRestFull rmRestFull) {
                super.onNext(rmRestFull);
                dismissProgress();
                // Hands the calendar cells of the selected model to the picker, which renders
                // price and status per day.
                datePicker.setBizData(rmRestFull.calendarList);
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                dismissProgress();
                // A failure in either chained request ends here. showNoRoomModel only shows its
                // dialog while no room model has been loaded.
                showNoRoomModel();
            }
        }));
    }

    /**
     * Shows the dialog only when currRoomModel is null. An error after a model has been loaded
     * therefore produces no dialog here.
     */
    public void showNoRoomModel() {
        if (currRoomModel == null) {
            CustomDialogHelper.OnePositiveButtonDialog(mContext, "提示", "您当前没有任何可用的房型", mContext.getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Reloads the calendar for one room model over the same currDate to limitEndDate window. The
     * action dialogs call it after a successful change, which also ends the progress they started.
     */
    public void loadRoomModelData(long currRoomModelId) {
        showProgress();
        // The picker is cleared before the request, so cells from a previous room model are never
        // shown under a new one. If the request fails, the calendar stays empty.
        datePicker.setBizData(new ArrayList<RMCalendarCell>());
        addSubscrebe(ApiWrapperDCPMS.searchListRMCalendar(currRoomModelId, DateUtils.formatDateByFormat(currDate, "yyyy/MM/dd HH:mm:ss"), DateUtils.formatDateByFormat(limitEndDate, "yyyy/MM/dd HH:mm:ss"))
                .subscribe(new NewSubscriber<RMRestFull>(mContext) {
                    @Override
                    public void onNext(RMRestFull rmRestFull) {
                        super.onNext(rmRestFull);
                        dismissProgress();
                        datePicker.setBizData(rmRestFull.calendarList);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));
    }

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_room_status;
    }


    @Override
    public void onClick(View v) {
        // Dispatches the three action buttons registered in initView, using their view ids.
        switch (v.getId()) {
            case R.id.roomstatus_change_repertory:
                changeRepertory();
                break;
            case R.id.roomstatus_change_roomprice:
                changeRoomprice();
                break;
            case R.id.roomstatus_open_or_close_room:
                openOrCloseRoom();
                break;
        }
    }


    //region  基础房价

    public void basicRoomPrice(RoomModelDetail roomModelDetail) {
        // Returns silently unless a room model is selected and the detail includes roomModelBase,
        // because the dialog is pre-filled from that base data.
        if (currRoomModel == null || roomModelDetail == null || roomModelDetail.roomModelBase == null) {
            return;
        }
        final CustomViewDialogF customViewDialogF = CustomViewDialogF.newInstance("基础房价/库存修改（" + currRoomModel.roomModelName + "）");
        View view = LayoutInflater.from(mContext).inflate(R.layout.window_roomstatus_bisic_roomprice, null);

        final ClearEditText price = (ClearEditText) view.findViewById(R.id.bisic_roomprice_price);
        final ClearEditText repertory = (ClearEditText) view.findViewById(R.id.bisic_roomprice_repertory);
        BaseButton save = (BaseButton) view.findViewById(R.id.bisic_roomprice_save);
        // The base price is held in hundredths and divided by 100 for display. The save handler
        // multiplies the typed value by 100 again.
        price.setText(roomModelDetail.roomModelBase.basePrice / 100 + "");
        repertory.setText(roomModelDetail.roomModelBase.baseCount + "");

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation order: if both fields are empty, a combined message is shown.
                // Otherwise the hint text of the empty field is shown as the message.
                if (TextUtils.isEmpty(price.getText().toString()) && TextUtils.isEmpty(repertory.getText().toString())) {
                    ToastUtils.show("请输入基础房价和有效库存数");
                    return;
                } else if (TextUtils.isEmpty(price.getText().toString())) {
                    ToastUtils.show(price.getHint().toString());
                    return;
                } else if (TextUtils.isEmpty(repertory.getText().toString())) {
                    ToastUtils.show(repertory.getHint().toString());
                    return;
                }
                // The typed price is scaled back to hundredths, so entering 188 sends 18800. The
                // stock count is sent as typed.
                double basePrice = Double.parseDouble(price.getText().toString()) * 100;
                double baseCount = Double.parseDouble(repertory.getText().toString());

                // Zero or negative values are rejected before any request is made. Because of the
                // scaling, a typed 0 gives 0 and is caught here.
                if (basePrice <= 0) {
                    ToastUtils.show("基础房价只能录入大于等于1小于等于999999的整数");
                    return;
                }
                if (baseCount <= 0) {
                    ToastUtils.show("有效库存数量为1~99的整数");
                    return;
                }
                showProgress();
                addSubscrebe(ApiWrapperDCPMS.modifyOwnerRMBasePriceStock(currRoomModel.roomModelId, basePrice, baseCount).subscribe(new NewSubscriber<RestFullApi>(mContext) {
                    @Override
                    public void onNext(RestFullApi restFullApi) {
                        super.onNext(restFullApi);
                        customViewDialogF.dismiss();
                        // On success the dialog closes and the calendar reloads. Progress is not
                        // dismissed here because loadRoomModelData shows it again and dismisses it
                        // when its own request finishes.
                        loadRoomModelData(currRoomModel.roomModelId);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));
            }
        });

        // Common dialog setup, also used by the other action dialogs: it closes on an outside tap,
        // is centred, and is shown through this fragment's FragmentManager.
        customViewDialogF.setCancelOutside(true);
        customViewDialogF.setmGravity(Gravity.CENTER);
        customViewDialogF.setContentView(view);
        customViewDialogF.show(this.getFragmentManager());
    }

    //endregion

    //region  开关房

    public void openOrCloseRoom() {
        if (currRoomModel == null) {
            return;
        }
        // At least one date must be selected in the picker before any of the date-based dialogs
        // can open.
        if (selectorDates.size() == 0) {
            ToastUtils.show("请选择日期");
            return;
        }
        final CustomViewDialogF customViewDialogF = CustomViewDialogF.newInstance("开关房（" + currRoomModel.roomModelName + "）");
        View view = LayoutInflater.from(mContext).inflate(R.layout.window_roomstatus_open_or_close_room, null);

        LinearLayout selectDateLayout = (LinearLayout) view.findViewById(R.id.select_date_layout);
        TextView selectDate = (TextView) view.findViewById(R.id.select_date);

        LinearLayout selectDatesLayout = (LinearLayout) view.findViewById(R.id.select_dates_layout);
        TextView selectDates = (TextView) view.findViewById(R.id.select_dates);

        final OneWeekDayView oneWeekDayView = (OneWeekDayView) view.findViewById(R.id.oneWeekDayView);
        final BaseButton openRoom = (BaseButton) view.findViewById(R.id.open_room_btn);
        final BaseButton closeRoom = (BaseButton) view.findViewById(R.id.close_room_btn);

        // With several dates the dialog shows the range from the first to the last date in the
        // list and shows the weekday selector. With one date it shows only that date and hides the
        // selector.
        if (selectorDates != null && selectorDates.size() > 0) {
            if (selectorDates.size() > 1) {
                selectDateLayout.setVisibility(View.GONE);
                selectDatesLayout.setVisibility(View.VISIBLE);
                oneWeekDayView.setVisibility(View.VISIBLE);
                // The range text uses the list's first and last entries, in the order the picker
                // delivered them.
                selectDates.setText(selectorDates.get(0) + "-" + selectorDates.get(selectorDates.size() - 1));
            } else {
                selectDateLayout.setVisibility(View.VISIBLE);
                selectDatesLayout.setVisibility(View.GONE);
                oneWeekDayView.setVisibility(View.GONE);
                selectDate.setText(selectorDates.get(0));
            }
        }
        openRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one checked weekday is required before the request is sent. Its result
                // is copied into weekList below.
                if (oneWeekDayView.getCheckedWeek().size() == 0) {
                    ToastUtils.show("请至少选择一个星期几");
                    return;
                }
                ModifyOwnerRMBody modifyOwnerRMBody = new ModifyOwnerRMBody();
                modifyOwnerRMBody.roomModelId = currRoomModel.roomModelId;
                // The cast holds because selectorDates is only ever assigned ArrayList instances.
                // The body keeps a reference to the list rather than a copy.
                modifyOwnerRMBody.selectDateList = (ArrayList<String>) selectorDates;
                modifyOwnerRMBody.weekList = oneWeekDayView.getCheckedWeek();
                // Open and close send the same operateType, 1, and differ only in status.
                // changeCount is 0 because no stock amount is involved.
                modifyOwnerRMBody.operateType = 1L;
                // Status value sent when the open button is used. The close handler below sends
                // DBL with the same fields otherwise.
                modifyOwnerRMBody.status = "EBL";
                modifyOwnerRMBody.changeCount = 0L;
                showProgress();
                addSubscrebe(ApiWrapperDCPMS.modifyOwnerRMStock(modifyOwnerRMBody).subscribe(new NewSubscriber<RestFullApi>(mContext) {
                    @Override
                    public void onNext(RestFullApi restFullApi) {
                        super.onNext(restFullApi);
                        customViewDialogF.dismiss();
                        loadRoomModelData(currRoomModel.roomModelId);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));
            }
        });
        closeRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (oneWeekDayView.getCheckedWeek().size() == 0) {
                    ToastUtils.show("请至少选择一个星期几");
                    return;
                }
                ModifyOwnerRMBody modifyOwnerRMBody = new ModifyOwnerRMBody();
                modifyOwnerRMBody.roomModelId = currRoomModel.roomModelId;
                modifyOwnerRMBody.selectDateList = (ArrayList<String>) selectorDates;
                modifyOwnerRMBody.weekList = oneWeekDayView.getCheckedWeek();
                modifyOwnerRMBody.operateType = 1L;
                // Same body as the open handler except for this status value.
                modifyOwnerRMBody.status = "DBL";
                modifyOwnerRMBody.changeCount = 0L;
                showProgress();
                addSubscrebe(ApiWrapperDCPMS.modifyOwnerRMStock(modifyOwnerRMBody).subscribe(new NewSubscriber<RestFullApi>(mContext) {
                    @Override
                    public void onNext(RestFullApi restFullApi) {
                        super.onNext(restFullApi);
                        customViewDialogF.dismiss();
                        loadRoomModelData(currRoomModel.roomModelId);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));
            }
        });
        customViewDialogF.setCancelOutside(true);
        customViewDialogF.setmGravity(Gravity.CENTER);
        customViewDialogF.setContentView(view);
        customViewDialogF.show(this.getFragmentManager());
    }

    //endregion

    //region  改库存

    public void changeRepertory() {
        // Guards are the same as in openOrCloseRoom: a room model must be loaded and at least one
        // date selected.
        if (currRoomModel == null) {
            return;
        }
        if (selectorDates.size() == 0) {
            ToastUtils.show("请选择日期");
            return;
        }
        final CustomViewDialogF customViewDialogF = CustomViewDialogF.newInstance("修改库存（" + currRoomModel.roomModelName + "）");

        View view = LayoutInflater.from(mContext).inflate(R.layout.window_roomstatus_change_repertory, null);

        LinearLayout selectDateLayout = (LinearLayout) view.findViewById(R.id.select_date_layout);
        TextView selectDate = (TextView) view.findViewById(R.id.select_date);
        TextView currNum = (TextView) view.findViewById(R.id.change_repertory_currNum);

        LinearLayout selectDatesLayout = (LinearLayout) view.findViewById(R.id.select_dates_layout);
        TextView selectDates = (TextView) view.findViewById(R.id.select_dates);

        final OneWeekDayView oneWeekDayView = (OneWeekDayView) view.findViewById(R.id.oneWeekDayView);

        final RadioButton changeRepertoryPlus = (RadioButton) view.findViewById(R.id.change_repertory_radio_plus);
        final RadioButton changeRepertoryReduce = (RadioButton) view.findViewById(R.id.change_repertory_radio_reduce);

        final ClearEditText changeRepertoryInput = (ClearEditText) view.findViewById(R.id.change_repertory_num);

        BaseButton changeRepertorySave = (BaseButton) view.findViewById(R.id.change_repertory_save);

        if (selectorDates != null && selectorDates.size() > 0) {
            if (selectorDates.size() > 1) {
                selectDateLayout.setVisibility(View.GONE);
                selectDatesLayout.setVisibility(View.VISIBLE);
                oneWeekDayView.setVisibility(View.VISIBLE);
                selectDates.setText(selectorDates.get(0) + "-" + selectorDates.get(selectorDates.size() - 1));
            } else {
                selectDateLayout.setVisibility(View.VISIBLE);
                selectDatesLayout.setVisibility(View.GONE);
                oneWeekDayView.setVisibility(View.GONE);
                selectDate.setText(selectorDates.get(0));

                // The current stock is shown only for a single selected date, taken from the last
                // cell reported by onSectionASelected.
                if(sectionACell != null){
                    currNum.setText(sectionACell.count+"");
                }
            }
        }

        changeRepertorySave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyOwnerRMBody modifyOwnerRMBody = new ModifyOwnerRMBody();
                modifyOwnerRMBody.roomModelId = currRoomModel.roomModelId;
                modifyOwnerRMBody.selectDateList = (ArrayList<String>) selectorDates;
                modifyOwnerRMBody.weekList = oneWeekDayView.getCheckedWeek();
                // operateType 2 marks a stock change. Status is left empty, and changeCount
                // carries the signed amount set below.
                modifyOwnerRMBody.operateType = 2L;
                modifyOwnerRMBody.status = "";
                long plus = 0;
                // Either plus or reduce must be checked before the amount is read. Without one,
                // the handler shows a message and returns.
                if (changeRepertoryPlus.isChecked() || changeRepertoryReduce.isChecked()) {
                } else {
                    ToastUtils.show("请选择操作类型");
                    return;
                }

                if (!TextUtils.isEmpty(changeRepertoryInput.getText().toString())) {
                    // The input is parsed as a long. Zero is rejected, so only non-zero amounts
                    // are sent.
                    long changeCount = Long.parseLong(changeRepertoryInput.getText().toString());

                    if (changeCount == 0) {
                        ToastUtils.show("有效库存数量为1~99的整数");
                        return;
                    }

                    // The sign comes from the radio buttons. With reduce checked and an input of
                    // 3, plus goes from 0 to -3 and is sent as changeCount -3.
                    if (changeRepertoryPlus.isChecked()) {
                        plus += changeCount;
                    } else if (changeRepertoryReduce.isChecked()) {
                        plus -= changeCount;
                    } else {
                        plus = changeCount;
                    }

                    modifyOwnerRMBody.changeCount = plus;
                    // The weekday check comes after the amount has been computed but before the
                    // request, so no request is sent without a weekday.
                    if (oneWeekDayView.getCheckedWeek().size() == 0) {
                        ToastUtils.show("请至少选择一个星期几");
                        return;
                    }
                    showProgress();
                    addSubscrebe(ApiWrapperDCPMS.modifyOwnerRMStock(modifyOwnerRMBody).subscribe(new NewSubscriber<RestFullApi>(mContext) {
                        @Override
                        public void onNext(RestFullApi restFullApi) {
                            super.onNext(restFullApi);
                            customViewDialogF.dismiss();
                            loadRoomModelData(currRoomModel.roomModelId);
                        }

                        @Override
                        protected void onError(AppException e) {
                            super.onError(e);
                            dismissProgress();
                        }
                    }));
                } else {
                    // An empty amount field gives the same message as a zero amount.
                    ToastUtils.show("有效库存数量为1~99的整数");
                }


            }
        });

        customViewDialogF.setCancelOutside(true);
        customViewDialogF.setmGravity(Gravity.CENTER);
        customViewDialogF.setContentView(view);
        customViewDialogF.show(this.getFragmentManager());
    }

    //endregion

    //region  改房价

    public void changeRoomprice() {
        // Guards are the same as the other date-based dialogs: a loaded room model and at least
        // one selected date.
        if (currRoomModel == null) {
            return;
        }
        if (selectorDates.size() == 0) {
            ToastUtils.show("请选择日期");
            return;
        }
        final CustomViewDialogF customViewDialogF = CustomViewDialogF.newInstance("改房价（" + currRoomModel.roomModelName + "）");
        View view = LayoutInflater.from(mContext).inflate(R.layout.window_roomstatus_change_roomprice, null);

        LinearLayout selectDateLayout = (LinearLayout) view.findViewById(R.id.select_date_layout);
        TextView selectDate = (TextView) view.findViewById(R.id.select_date);

        LinearLayout selectDatesLayout = (LinearLayout) view.findViewById(R.id.select_dates_layout);
        TextView selectDates = (TextView) view.findViewById(R.id.select_dates);

        final ClearEditText inputRoomPrice = (ClearEditText) view.findViewById(R.id.change_roomprice_input);
        final OneWeekDayView oneWeekDayView = (OneWeekDayView) view.findViewById(R.id.oneWeekDayView);
        BaseButton saveRoomprice = (BaseButton) view.findViewById(R.id.change_roomprice_save);

        if (selectorDates != null && selectorDates.size() > 0) {
            // 多选时直接显示时间段
            if (selectorDates.size() > 1) {
                selectDateLayout.setVisibility(View.GONE);
                selectDatesLayout.setVisibility(View.VISIBLE);
                oneWeekDayView.setVisibility(View.VISIBLE);
                selectDates.setText(selectorDates.get(0) + "-" + selectorDates.get(selectorDates.size() - 1));
            } else {
                selectDateLayout.setVisibility(View.VISIBLE);
                selectDatesLayout.setVisibility(View.GONE);
                oneWeekDayView.setVisibility(View.GONE);
                selectDate.setText(selectorDates.get(0));
            }
        }

        saveRoomprice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty price is rejected before parsing.
                if (TextUtils.isEmpty(inputRoomPrice.getText().toString())) {
                    ToastUtils.show("抱歉，价格不能为空");
                    return;
                }
                // The price is parsed as a whole number and scaled to hundredths, so entering 250
                // sends 25000. That matches the scale used for the base price.
                long price = Long.parseLong(inputRoomPrice.getText().toString()) * 100;
                // Zero or negative prices are rejected after scaling, so a typed 0 never reaches
                // the request.
                if (price <= 0) {
                    ToastUtils.show("抱歉，只支持大于0的整数");
                    return;
                }
                if (oneWeekDayView.getCheckedWeek().size() == 0) {
                    ToastUtils.show("请至少选择一个星期几");
                    return;
                }

                // The price body carries only the room model, the dates, the weekdays and the
                // scaled price. It has no operateType or status, unlike the stock body.
                ModifyOwnerRMPriceBody modifyOwnerRMPriceBody = new ModifyOwnerRMPriceBody();
                modifyOwnerRMPriceBody.roomModelId = currRoomModel.roomModelId;
                modifyOwnerRMPriceBody.selectDateList = (ArrayList<String>) selectorDates;
                modifyOwnerRMPriceBody.weekList = oneWeekDayView.getCheckedWeek();
                modifyOwnerRMPriceBody.price = price;
                showProgress();
                addSubscrebe(ApiWrapperDCPMS.modifyOwnerRMPrice(modifyOwnerRMPriceBody).subscribe(new NewSubscriber<RestFullApi>(mContext) {
                    @Override
                    public void onNext(RestFullApi restFullApi) {
                        super.onNext(restFullApi);
                        customViewDialogF.dismiss();
                        // Same success path as the other dialogs: close the dialog, then reload
                        // the calendar, which also ends the progress.
                        loadRoomModelData(currRoomModel.roomModelId);
                    }

                    @Override
                    protected void onError(AppException e) {
                        super.onError(e);
                        dismissProgress();
                    }
                }));
            }
        });


        customViewDialogF.setCancelOutside(true);
        customViewDialogF.setmGravity(Gravity.CENTER);
        customViewDialogF.setContentView(view);
        customViewDialogF.show(this.getFragmentManager());
    }


    //endregion
}
