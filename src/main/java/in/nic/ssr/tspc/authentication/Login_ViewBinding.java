/*
 * Wires the Login screen's keypad to its handlers using Butter Knife. The constructor looks up
 * eleven views by id, btn_back and btn0 to btn9. Each gets a debouncing click listener: btn_back
 * calls target.onClear(), and every digit calls target.onClick with the tapped view cast to
 * Button. The same views, plus six dot ImageViews, are then stored as lists on the Login instance.
 * The fields here keep the views so unbind() can remove the listeners and clear the target's
 * lists, and unbind() works only once per binding.
 */
package in.nic.ssr.tspc.authentication;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.nic.ssr.tspc.R;

public class Login_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind(); a null here means the bindings have already
   * been released.
   */
  private in.nic.ssr.tspc.authentication.Login target;

  /**
   * Each view is kept only so unbind() can detach the listener installed on it.
   */
  private View viewBtnBack;

  private View viewBtn0;

  private View viewBtn1;

  private View viewBtn2;

  private View viewBtn3;

  private View viewBtn4;

  private View viewBtn5;

  private View viewBtn6;

  private View viewBtn7;

  private View viewBtn8;

  private View viewBtn9;

  public Login_ViewBinding(in.nic.ssr.tspc.authentication.Login target) {
    // Binds against the activity's whole window, so every id looked up below must exist somewhere
    // in the Login layout.
    this(target, target.getWindow().getDecorView());
  }

  public Login_ViewBinding(final in.nic.ssr.tspc.authentication.Login target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and puts the quoted description in the error
    // message, so a layout without btn_back fails here and not on a later tap.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClear'");
    viewBtnBack = view;
    // The debouncing listener drops a second tap that arrives before the first is handled, so a
    // quick double tap on the back key clears only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn0, "method 'onClick'");
    viewBtn0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam casts the tapped view to Button and names doClick and onClick in its error if
        // the view is some other type, so these ids must be Buttons in the layout.
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn1, "method 'onClick'");
    viewBtn1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn2, "method 'onClick'");
    viewBtn2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn3, "method 'onClick'");
    viewBtn3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn4, "method 'onClick'");
    viewBtn4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn5, "method 'onClick'");
    viewBtn5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn6, "method 'onClick'");
    viewBtn6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn7, "method 'onClick'");
    viewBtn7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn8, "method 'onClick'");
    viewBtn8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.btn9, "method 'onClick'");
    viewBtn9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(Utils.castParam(clicked, "doClick", 0, "onClick", 0, Button.class));
      }
    });
    // The list order is btn0 to btn9 and then btn_back, so indexes 0 to 9 match the digit on each
    // key and index 10 is the back key. Each lookup returns the same View already bound above,
    // because the ids are the same.
    target.btnNumPads = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.btn0, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn1, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn2, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn3, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn4, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn5, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn6, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn7, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn8, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn9, "field 'btnNumPads'"), Utils.findRequiredView(source, R.id.btn_back, "field 'btnNumPads'"));
    // Dots are stored in txt_dot1 to txt_dot6 order, index 0 to 5, so the target can light one dot
    // per entered digit by index.
    target.dots = Utils.listFilteringNull(Utils.findRequiredViewAsType(source, R.id.txt_dot1, "field 'dots'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.txt_dot2, "field 'dots'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.txt_dot3, "field 'dots'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.txt_dot4, "field 'dots'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.txt_dot5, "field 'dots'", ImageView.class), Utils.findRequiredViewAsType(source, R.id.txt_dot6, "field 'dots'", ImageView.class));
  }

  @Override
  public void unbind() {
    in.nic.ssr.tspc.authentication.Login target = this.target;
    // Clearing this.target before anything else makes a second unbind() call fail with this
    // exception instead of touching views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The target's lists are nulled so Login no longer holds the views after unbinding.
    target.btnNumPads = null;
    target.dots = null;

    // Removing each listener drops the anonymous class's reference to the target. The button views
    // can then no longer call back into the activity.
    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
    viewBtn0.setOnClickListener(null);
    viewBtn0 = null;
    viewBtn1.setOnClickListener(null);
    viewBtn1 = null;
    viewBtn2.setOnClickListener(null);
    viewBtn2 = null;
    viewBtn3.setOnClickListener(null);
    viewBtn3 = null;
    viewBtn4.setOnClickListener(null);
    viewBtn4 = null;
    viewBtn5.setOnClickListener(null);
    viewBtn5 = null;
    viewBtn6.setOnClickListener(null);
    viewBtn6 = null;
    viewBtn7.setOnClickListener(null);
    viewBtn7 = null;
    viewBtn8.setOnClickListener(null);
    viewBtn8 = null;
    viewBtn9.setOnClickListener(null);
    viewBtn9 = null;
  }
}
