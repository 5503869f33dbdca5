/*
 * Runs a four-tab people picker whose behaviour comes from the integer "status" extra. onCreate
 * sets the layout and mode, binds the top bar, reads the extras for that mode, wires the tab and
 * finish buttons, and adds one picker fragment per tab. The finish button gathers the picks from
 * each fragment. Depending on the mode, it posts an invitation to a circle, posts members for a
 * channel, creates a conversation, or returns the picked objects to the caller. The tabs share one
 * container and switch by show and hide under fixed tags.
 */
package com.zalrotra.bluebean.activity.contactpicker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.zalrotra.bluebean.R;
import com.zalrotra.bluebean.activity.CirAndMem.NewMomentActivity;
import com.zalrotra.bluebean.activity.baseactivity.TopBackBaseFragmentActivity;
import com.zalrotra.bluebean.activity.contactpicker.fragment.BoxPickerFragment;
import com.zalrotra.bluebean.activity.contactpicker.fragment.CirclePickerFragment;
import com.zalrotra.bluebean.activity.contactpicker.fragment.ContactPickerFragment;
import com.zalrotra.bluebean.activity.contactpicker.fragment.DepartmentPickerFragment;
import com.zalrotra.bluebean.activity.im.IMActivity_;
import com.zalrotra.bluebean.activity.tabmain.TabMainActivity_;
import com.zalrotra.bluebean.entity.ContactSlim;
import com.zalrotra.bluebean.entity.LocalContactProxy;
import com.zalrotra.bluebean.entity.MemberSlim;
import com.zalrotra.bluebean.entity.ResultBean;
import com.zalrotra.bluebean.entity.ThinEmployee;
import com.zalrotra.bluebean.entity.TriIdsAndContactProxys;
import com.zalrotra.bluebean.entity.im.IMContextProxy;
import com.zalrotra.bluebean.entity.im.ImAdderBean;
import com.zalrotra.bluebean.entity.im.TriIds;
import com.zalrotra.bluebean.http.HttpManager;
import com.zalrotra.bluebean.http.ResponseHandler;
import com.zalrotra.bluebean.utils.AppException;
import com.zalrotra.bluebean.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 用于启动各种选人动作
 *
 */
public class ContactPickerActivity extends TopBackBaseFragmentActivity {
	/**
	 * Taken from the "status" extra. A value of 0 finishes the screen; 21, 23, 31 and 32 each
	 * decide which extras are read and what the finish button does.
	 */
	public int mode;
	
	
	/**
	 * Read only in mode 21 and used as the last path segment of the invitation request.
	 */
	public String circleId;
	public String chnlId;
	// 本触已提好了的人
	public HashSet<String> oldUserIds = new HashSet<String>();

	public HashSet<String> selectedIds = new HashSet<String>();
	/**
	 * In mode 23 this is replaced by the "oldcontact" extra and passed to the contact fragment;
	 * getStringArrayListExtra gives null when the extra is absent.
	 */
	public List<String> oldContactIds= new ArrayList<String>();	

	private View boxBtn, empBtn, cirBtn, conBtn;
	private BoxPickerFragment boxFragment;
	private DepartmentPickerFragment empFragment;
	private ContactPickerFragment conFragment;
	private CirclePickerFragment cirFragment;
	/**
	 * Starting picks for the box, department and circle fragments. Mode 23 replaces them from the
	 * intent and turns any null back into an empty list.
	 */
	private List<ContactSlim> slimContacts = new ArrayList<ContactSlim>();
	private List<ThinEmployee> employees = new ArrayList<ThinEmployee>();
	private List<MemberSlim> members = new ArrayList<MemberSlim>();
	
	@Override
	protected void initData() {
		// The layout is set here because findTopViews runs next in onCreate and needs these views.
		setContentView(R.layout.cpicker_activity);
		mode = getIntent().getIntExtra("status", 0);
		if (mode == 0) {// mode为0退出
			finish();
		}
		
		try {
			// HashSet's copy constructor throws NullPointerException when the "olduid" extra is
			// missing, and the catch turns that into an empty set.
			oldUserIds = new HashSet<String>(getIntent().getStringArrayListExtra("olduid"));
		} catch (Exception e) {
			oldUserIds = new HashSet<String>();
		}

	}
	
	@Override
	protected void bindTopBar() {
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		titleText.setText(getString(R.string.choose_member));
		
		rightButton.setText(getString(R.string.finish));
	}
	
	@Override
	protected void initBodyViews() {
		boxBtn = findViewById(R.id.btn_box);
		empBtn = findViewById(R.id.btn_emp);
		cirBtn = findViewById(R.id.btn_cir);
		conBtn = findViewById(R.id.btn_con);

		// Only these four modes read extra data or change the tab bar; any other value keeps the
		// defaults.
		switch (mode) {
		case 21:
			circleId = getIntent().getStringExtra("circleid");
			break;
		case 23:// 动态选人
			oldContactIds = getIntent().getStringArrayListExtra("oldcontact");// 已选择的联系人
			// These lists arrive under the same keys this screen uses in its mode 23 result, so a
			// caller can pass an earlier result straight back in.
			slimContacts = (List<ContactSlim>) getIntent().getExtras().getSerializable("resultslim");
			employees = (List<ThinEmployee>) getIntent().getExtras().getSerializable("resultemp");
			members = (List<MemberSlim>) getIntent().getExtras().getSerializable("resultmem");
			if (slimContacts == null)
				slimContacts = new ArrayList<ContactSlim>();
			if (employees == null)
				employees = new ArrayList<ThinEmployee>();
			if (members == null)
				members = new ArrayList<MemberSlim>();
			break;
		case 31:
			chnlId = getIntent().getStringExtra("chnlid");
			// Modes 31 and 32 hide the contact tab and give the circle button the right-end
			// rounded background.
			cirBtn.setBackgroundResource(R.drawable.round_blue_right);// 设置右侧的圆弧
			conBtn.setVisibility(View.GONE);
			break;
		case 32:
			cirBtn.setBackgroundResource(R.drawable.round_blue_right);// 设置右侧的圆弧
			conBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	 protected void bindListeners() {
		
		rightButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each mode reads the fragments it needs, all of which initFragments creates
				// during onCreate, before any click can arrive.
				switch (mode) {
				case 21:// 圈群邀请
						// Mode 21 passes id lists from the box, department and circle fragments,
						// and proxy objects from the contact fragment.
						inviteContacts(boxFragment.getContactsPicked(),
								empFragment.getContactsPicked(),
								cirFragment.getContactsPicked(),
								conFragment.getContactsPicked());
						break;
				case 23:// 从动态点击@人回来
						// Mode 23 returns full objects rather than ids. setResult only carries the
						// intent back to the caller, so its target class is never started from
						// here.
						List<ContactSlim> slimbean = boxFragment.getBeanPicked();
						List<ThinEmployee> empbean = empFragment.getBeanPicked();
						List<MemberSlim> membean = cirFragment.getBeanPicked();
						List<LocalContactProxy> contactbean = conFragment.getContactsPicked();
	
						Intent intent = new Intent(ContactPickerActivity.this, NewMomentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("resultslim", (Serializable) slimbean);
						bundle.putSerializable("resultemp", (Serializable) empbean);
						bundle.putSerializable("resultmem", (Serializable) membean);
						bundle.putSerializable("resultcontact", (Serializable) contactbean);
						intent.putExtras(bundle);
	
						setResult(RESULT_OK, intent);// 将指定的内容传递到动态那里
						finish();
						break;
				case 31:
					addMembers(boxFragment.getContactsPicked(),
							empFragment.getContactsPicked(),
							cirFragment.getContactsPicked());
						break;
				case 32:
					// Mode 32 also passes the "oldcmid" extra, which createContext adds to the box
					// ids when it is non-empty.
					createContext(getIntent().getStringExtra("oldcmid"),
							boxFragment.getContactsPicked(),
							empFragment.getContactsPicked(),
							cirFragment.getContactsPicked());
					break;
				default:
					break;
			}
				
			}
		});
			
		
		boxBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(0);
			}
		});
		empBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(1);
			}
		});
		cirBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switchTab(2);
			}
		});

		conBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(3);
			}
		});
	}

	/**
	 * Posts one request body built from three id lists and a contact proxy list, but only when at
	 * least one list is non-null and non-empty. For example, empty slim, mem and contact lists
	 * with emp = ["e1"] still post, while four empty lists post nothing and leave the screen open.
	 */
	private void inviteContacts(List<String> slim,
			List<String> emp, List<String> mem, List<LocalContactProxy> listcontact) {
		TriIdsAndContactProxys tacp = new TriIdsAndContactProxys();
		List<LocalContactProxy> contacts = listcontact;
		
		// Every picked contact's photo is set to null before the body is serialized.
		for (LocalContactProxy cp : contacts) {
			cp.getProfile().setPhoto(null);
		}
		tacp.setContactProxys(contacts);
		
		boolean havedata = false;
		if(slim != null && slim.size() > 0){
			havedata = true;
		}
		if(emp != null && emp.size() > 0){
			havedata = true;
		}
		if(mem != null && mem.size() > 0){
			havedata = true;
		}
		if(listcontact != null && listcontact.size() > 0){
			havedata = true;
		}
		
		
		if(havedata){
			// TriIds takes its lists in the order emp, mem, slim, which differs from this method's
			// parameter order; addMembers uses the same order.
			TriIds ti = new TriIds(emp, mem, slim);
			tacp.setTriIds(ti);
			HttpManager.getInstance(this).postJson(this, "https://api.example:9443/mybiz/circles/MBInviteContactsNew/" + circleId, JsonUtils.creatJsonString(tacp), new ResponseHandler(String.class){
				@Override
				public void onSuccess(Object obj) {
					super.onSuccess(obj);
					String str = (String)obj;         
					// A code of 0 shows the success text and any other code shows the server's
					// reason, but both paths set RESULT_OK and close the screen.
					if(JsonUtils.getCode(str) == 0){
						Toast.makeText(getApplicationContext(), 
								getResources().getString(R.string.T_contacted), Toast.LENGTH_SHORT).show();
					}
					else{
						Toast.makeText(getApplicationContext(), JsonUtils.getReason(str), Toast.LENGTH_SHORT).show();
					}
					setResult(RESULT_OK);
					finish();
				}
				
				@Override
				public void onFail(Object e) {
					super.onFail(e);
					// Failures arrive as AppException and go to handleExpection; this handler
					// itself does not finish the screen.
					handleExpection((AppException) e);
				}
			});
		}
	}

	/**
	 * Posts the picked box, department and circle ids for chnlId, with a loading dialog shown from
	 * onStart to onEnd. On code 0 it toasts and finishes; otherwise it shows the error reason and
	 * the screen stays open.
	 */
	private void addMembers(List<String> listslim,
			List<String> listemp, List<String> listmem) {
		ImAdderBean sending = new ImAdderBean(chnlId, new TriIds(listemp, listmem, listslim));
		HttpManager.getInstance(this).postJson(this, "https://api.example:9443/mybiz/imcontexts/MBAddMembers", JsonUtils.creatJsonString(sending),
				new ResponseHandler(ResultBean.class) {
					@Override
					public void onStart() {
						super.onStart();
						showLoadingDialog(getString(R.string.HSTR_HOLDING),ContactPickerActivity.this);
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						ResultBean rb = (ResultBean) obj;
						if (rb.getCode() == 0) {// 网络获取成功
							Toast.makeText(ContactPickerActivity.this,getString(R.string.T_addsuccess),Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(ContactPickerActivity.this, "" + rb.getErrorreason(),Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onFail(Object obj) {
						super.onFail(obj);
						handleExpection((AppException)obj);
					}

					@Override
					public void onEnd() {
						super.onEnd();
						closeLoadingDialog();
					}
				});
	}

	/**
	 * 创建对话
	 */
	private void createContext(String cmid, List<String> listslim,
			List<String> listemp, List<String> listmem) {
		// A null box list is replaced so the cmid can still be appended; a non-null list is
		// appended to in place.
		if(listslim == null){
			listslim = new ArrayList<String>();
		}
		if(cmid != null && !cmid.isEmpty()){
			listslim.add(cmid);
		}
		// Setters place each list by name: box ids go in cIds, employee ids in empIds and circle
		// ids in cirMemIds.
		TriIds t = new TriIds();
		t.setcIds(listslim);
		t.setEmpIds(listemp);
		t.setCirMemIds(listmem);
		String jsonData = JsonUtils.creatJsonString(t);
		HttpManager.getInstance(this).postJson(this, "https://api.example:9443/mybiz/imcontexts/MBAddNPIMContext", jsonData, new ResponseHandler(ResultBean.class){
			@Override
			public void onStart() {
				super.onStart();
				showLoadingDialog(getString(R.string.HSTR_HOLDING),ContactPickerActivity.this);
			}
			
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				ResultBean rb = (ResultBean)obj;
				if(rb.getCode() == 0){
					// The result payload is parsed into an IMContextProxy, whose channel id and
					// context type are forwarded in both branches.
					IMContextProxy imContextProxy = JsonUtils.getBean(rb.getResult(),IMContextProxy.class);
					// With a non-empty cmid, the context goes back to the caller as a result under
					// "chnlid". Without one, the main tab screen is started with CLEAR_TOP, the id
					// under "childwait" and TOFRAGMENT set to 2, and this screen finishes.
					if(cmid != null && !cmid.isEmpty()){// 会话中添加
						 Intent intent = new Intent(ContactPickerActivity.this, IMActivity_.class);
					     Bundle bundle = new Bundle();
					     bundle.putString("chnlid", imContextProxy.getChnlId());
					     bundle.putInt("childtype", imContextProxy.getContextType());
					     bundle.putSerializable("context", imContextProxy);
					     intent.putExtras(bundle);
					     
					     setResult(RESULT_OK, intent);
					     finish();
					}else{
						Intent opintent = new Intent(ContactPickerActivity.this, TabMainActivity_.class);
						opintent.putExtra("childwait", imContextProxy.getChnlId());
						opintent.putExtra("childtype", imContextProxy.getContextType());
						opintent.putExtra("TOFRAGMENT", 2); // 用于判断跳转至那个框
						opintent.putExtra("context", imContextProxy);
						opintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ContactPickerActivity.this.startActivity(opintent);
						ContactPickerActivity.this.finish();
					}
				}else{
					Toast.makeText(ContactPickerActivity.this, ""+rb.getErrorreason(),Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFail(Object obj) {
				super.onFail(obj);
				handleExpection((AppException)obj);
			}
			
			@Override
			public void onEnd() {
				super.onEnd();
				closeLoadingDialog();
			}
		});
	}

	@Override
	protected void initFragments() {
		// 获得已被提好了的联系人
		try {
			oldUserIds = new HashSet<String>(getIntent().getStringArrayListExtra("olduid"));
		} catch (Exception e) {
			oldUserIds = new HashSet<String>();
		}
		// The fragments are built from lists prepared in initBodyViews, so that step must run
		// before this one.
		boxFragment = BoxPickerFragment.newInstance(slimContacts);
		empFragment = DepartmentPickerFragment.newInstance(employees);
		cirFragment = CirclePickerFragment.newInstance(members);
		conFragment = ContactPickerFragment.newInstance(oldContactIds);
		
		// All four fragments share one container and stay attached. switchTab finds them by these
		// tags and only toggles visibility, so each fragment keeps its state across tab changes.
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.fragment_container, boxFragment, "tagbox");
		transaction.add(R.id.fragment_container, empFragment, "tagemp");
		transaction.add(R.id.fragment_container, conFragment, "tagcon");
		transaction.add(R.id.fragment_container, cirFragment, "tagcir");

		transaction.show(boxFragment);
		transaction.hide(empFragment);
		transaction.hide(conFragment);
		transaction.hide(cirFragment);

		// commitAllowingStateLoss lets the commit go through even after state has been saved, at
		// the cost of losing it on restore.
		transaction.commitAllowingStateLoss();

		// The visible tab's button is disabled and the rest are enabled; switchTab keeps this
		// rule.
		boxBtn.setEnabled(false);
		empBtn.setEnabled(true);
		conBtn.setEnabled(true);
		cirBtn.setEnabled(true);
		
	}
	@Override
	protected void afterInit() {
		
	}
	
	/**
	 * For tab 0 to 3 (box, department, circle, contact), shows that fragment, hides the other
	 * three in one transaction, and disables that tab's button. Any other value does nothing and
	 * leaves the transaction uncommitted.
	 */
	private void switchTab(int tab) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		switch (tab) {
		case 0:
			transaction
					.show(getSupportFragmentManager().findFragmentByTag("tagbox"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagemp"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagcon"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagcir"));
			transaction.commit();

			boxBtn.setEnabled(false);
			empBtn.setEnabled(true);
			conBtn.setEnabled(true);
			cirBtn.setEnabled(true);
			break;
		case 1:
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagbox"));
			transaction.show(getSupportFragmentManager()
					.findFragmentByTag("tagemp"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagcon"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagcir"));
			transaction.commit();

			// Runs 300 ms after the commit is scheduled, on a Handler bound to the current
			// thread's looper.
			new Handler().postDelayed(new Runnable() {// 将侧边栏延迟打开
				public void run() {
					empFragment.openSlidingLay();
				}
			}, 300);

			boxBtn.setEnabled(true);
			empBtn.setEnabled(false);
			conBtn.setEnabled(true);
			cirBtn.setEnabled(true);
			break;
		case 2:
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagbox"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagemp"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagcon"));
			transaction
					.show(getSupportFragmentManager().findFragmentByTag("tagcir"));
			transaction.commit();

			boxBtn.setEnabled(true);
			empBtn.setEnabled(true);
			conBtn.setEnabled(true);
			cirBtn.setEnabled(false);
			break;
		case 3:
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagbox"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagemp"));
			transaction.show(getSupportFragmentManager()
					.findFragmentByTag("tagcon"));
			transaction.hide(getSupportFragmentManager()
					.findFragmentByTag("tagcir"));
			transaction.commit();

			boxBtn.setEnabled(true);
			empBtn.setEnabled(true);
			conBtn.setEnabled(false);
			cirBtn.setEnabled(true);
			break;
		default:
			break;
		}
	}
}
