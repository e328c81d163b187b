/*
 * Truth-game dialog built on BaseTruthOrDareDialog. In answer mode the user types up to 50
 * characters, and the send button is enabled only for non-blank text. showAnswers switches the
 * dialog to a read-only view of both players' answers, and each countdown tick rewrites the title
 * with the remaining seconds highlighted.
 */
package com.meltavex.mimi.android.fragment.chat.game;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppMethods;

public class TruthDialog extends BaseTruthOrDareDialog {
	/**
	 * Latest trimmed input, updated on each text change; it stays null until the user types.
	 */
	String answer;

	public TruthDialog(Context context) {
		super(context);
	}

	@Override
	public final void onCountDownTick(long millisUntilFinished) {
		// The cast applies before the division, so 30500 ms becomes 30 and then "30s".
		String time=String.valueOf((int) millisUntilFinished/1000)+"s";
		String content=getContext().getString(R.string.truth_countdown_pattern, time);
		// Only the first occurrence of the seconds text in the formatted string is colored.
		int startIndex=content.indexOf(time);
		int endIndex=startIndex+time.length();
		SpannableString ss = new SpannableString(content); 
		ForegroundColorSpan colorSpan=new ForegroundColorSpan(0xFFFF3E3E);
		ss.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleText.setText(ss);
	}

	@Override
	protected final void initView() {
		confirmButton.setText("取消");
		cancelButton.setText("确定");
		answerInput.setVisibility(View.VISIBLE);
		answerInput.setHint("请输入你的答案，最多50字");
		cancelButton.setEnabled(false);
		answerInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				answer=s.toString().trim();
				if (TextUtils.isEmpty(answer)) {
					cancelButton.setEnabled(false);
				} else {
					cancelButton.setEnabled(true);
					// Over-long input, such as 53 characters, is cut to its first 50. setText
					// fires this listener again with the shorter text, and the cursor is then
					// moved to the end.
					if (answer.length()>50) {
						AppMethods.showToast("最多只能输入50个字");
						answerInput.setText(answer.substring(0, 50));
						answerInput.setSelection(answerInput.getText().length());
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public final void showAnswers(String userAnswer,String answerAnswer,boolean isPerform){
		answerInput.setVisibility(View.GONE);
		firstOptionView.setVisibility(View.VISIBLE);
		secondOptionView.setVisibility(View.VISIBLE);
		thirdOptionView.setVisibility(View.VISIBLE);
		firstOptionText.setText("TA的答案");
		secondOptionText.setText("我的答案");
		// isPerform swaps which answer goes into the third text view and which into the fourth.
		if (isPerform) {
			thirdOptionText.setText(answerAnswer);
			fourthOptionText.setText(userAnswer);
		} else {
			thirdOptionText.setText(userAnswer);
			fourthOptionText.setText(answerAnswer);
		}
		cancelButton.setVisibility(View.GONE);
		buttonView.setVisibility(View.GONE);
		confirmButton.setText("知道了");
	}
	public final void setQuestion(String userName){
		setMessage(userName);
	}
	public final String getText(){
		if (!TextUtils.isEmpty(answer)) {
			// Removes newline characters from the answer; a null or empty answer is returned
			// unchanged.
			answer=answer.replaceAll("\\n","");
		}
        return answer;
    }
}
