/*
 * Runs a branching multiple-choice quiz inside the chat page. Each JSON string in jsons is parsed
 * once with Gson into the shared static qAndAs array. start() shows entry 1. Typed text is checked
 * by processInput, which moves currIdx to the chosen answer's point and shows that entry, while
 * tapped option labels are passed on through userSay. The static mFbbc holds the running quiz, so
 * isInProgress is true from construction until end() or clearmFbbc() clears it. Reaching a result
 * entry, or giving a reply that is none of the listed answers, closes the option page and ends the
 * quiz.
 */
package com.telvevel.xiaoying.Functions.main_page.controller;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvevel.xiaoying.AppApplication;
import com.telvevel.xiaoying.Functions.main_page.MainPageActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

public class FuncBiaobaiController implements View.OnClickListener {

	/**
	 * Active quiz instance used by the static methods; null means no quiz is running, which is
	 * exactly what isInProgress tests.
	 */
	public static FuncBiaobaiController mFbbc;
	private MainPageActivity mMainPageActivity;
	private FuncPagerController mFpc;

	public static void clearmFbbc() {
		mFbbc = null;
	}

	/**
	 * 处理用户输入文字。
	 * 
	 * @param text
	 *            用户输入的文字
	 * @return 若处于示爱模式并且文字是有效答案返回true；其余情况返回false
	 */
	public static boolean processInput(String text) {

		// With no running quiz, false is returned and no state changes.
		if (FuncBiaobaiController.isInProgress()) {
			boolean isValidAnswer = false;
			List<Answer> answers = mFbbc.getAnswers();
			for (Answer answer : answers) {
				// Matching is an exact string comparison against the answer labels, so a label
				// with extra spaces, or a null text, counts as no match.
				if (answer.getAnswer().equals(text)) {
					isValidAnswer = true;
					mFbbc.setCurrIdx(answer.getPoint());
					mFbbc.showQuestionAndAnswer();
					break;
				}
			}
			// A non-matching reply abandons the quiz rather than asking again; end() clears mFbbc,
			// so later input is no longer intercepted here.
			if (!isValidAnswer) {
				mFbbc.end();
			}
			return isValidAnswer;
		} else {
			return false;
		}
	}

	/**
	 * Index into qAndAs of the entry currently shown; start() sets it to 1 because entry 0 is
	 * empty and is stored as null.
	 */
	private int currIdx;

	public int getCurrIdx() {
		return currIdx;
	}

	public void setCurrIdx(int currIdx) {
		this.currIdx = currIdx;
	}

	public static boolean isInProgress() {
		return mFbbc != null;
	}

	/**
	 * Options of the entry at currIdx; this needs currIdx to point at a non-null entry.
	 */
	private List<Answer> getAnswers() {
		return qAndAs[currIdx].getAnswers();
	}

	// "point" of each answer is the index of the next entry; entries with an
	// empty question are final results.
	private static final String[] jsons = new String[] {

			"", // index = 0

			"{\"question\":\"曾经有人评价过你花心吗？\", \"answers\":["
					+ "{\"answer\":\"有过\", \"point\":7}, "
					+ "{\"answer\":\"没有\", \"point\":2}"
					+ "]}", // 1

			"{\"question\":\"在你印象中，TA并不是个自信的人？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":8}, "
					+ "{\"answer\":\"不是\", \"point\":3}"
					+ "]}", // 2

			"{\"question\":\"TA谈过恋爱的次数并不多吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":9}, "
					+ "{\"answer\":\"不是\", \"point\":4}"
					+ "]}", // 3

			"{\"question\":\"TA从没在你面前发过脾气？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":10}, "
					+ "{\"answer\":\"不是\", \"point\":5}"
					+ "]}", // 4

			"{\"question\":\"TA从没在你面前哭过？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":10}, "
					+ "{\"answer\":\"不是\", \"point\":6}"
					+ "]}", // 5

			"{\"question\":\"TA和你有没有目光相对的时候？\", \"answers\":["
					+ "{\"answer\":\"有过\", \"point\":7}, "
					+ "{\"answer\":\"没有\", \"point\":9}"
					+ "]}", // 6

			"{\"question\":\"你曾经帮TA向别人表白过吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":13}, "
					+ "{\"answer\":\"没能\", \"point\":8}"
					+ "]}", // 7

			"{\"question\":\"TA曾经问过你喜欢什么样的异性吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":14}, "
					+ "{\"answer\":\"不是\", \"point\":9}"
					+ "]}", // 8

			"{\"question\":\"TA常用“不知道”三个字回答别人的问题吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":15}, "
					+ "{\"answer\":\"不是\", \"point\":10}"
					+ "]}", // 9

			"{\"question\":\"TA有众多的追求者吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":16}, "
					+ "{\"answer\":\"不是\", \"point\":11}"
					+ "]}", // 10

			"{\"question\":\"TA很善解人意吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":17}, "
					+ "{\"answer\":\"不是\", \"point\":12}"
					+ "]}", // 11

			"{\"question\":\"有时TA说的话你听不懂吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":18}, "
					+ "{\"answer\":\"不是\", \"point\":13}"
					+ "]}", // 12

			"{\"question\":\"TA曾经安慰过失恋的你吗?\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":20}, "
					+ "{\"answer\":\"没有\", \"point\":14}"
					+ "]}", // 13

			"{\"question\":\"你总会指责TA的缺点吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":21}, "
					+ "{\"answer\":\"不是\", \"point\":15}"
					+ "]}", // 14

			"{\"question\":\"TA从来不评论异性的外表吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":22}, "
					+ "{\"answer\":\"不是\", \"point\":16}"
					+ "]}", // 15

			"{\"question\":\"TA几乎没有说过粗话吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":23}, "
					+ "{\"answer\":\"不是\", \"point\":17}"
					+ "]}", // 16

			"{\"question\":\"TA很爱笑吗？\", \"answers\":["
					+ "{\"answer\":\"是的\", \"point\":24}, "
					+ "{\"answer\":\"不是\", \"point\":18}"
					+ "]}", // 17

			"{\"question\":\"你示爱时会不会吞吞吐吐？\", \"answers\":["
					+ "{\"answer\":\"会\", \"point\":25}, "
					+ "{\"answer\":\"不会\", \"point\":19}"
					+ "]}", // 18

			"{\"question\":\"TA目前和你的关系是：\", \"answers\":["
					+ "{\"answer\":\"好友\", \"point\":20}, "
					+ "{\"answer\":\"关系已经有些暧昧\", \"point\":21}"
					+ "]}", // 19

			"{\"question\":\"\", \"answers\":["
					+ "{"
					+ "\"answer\":\"当你告白时，TA会感到非常惊讶。TA不是个恋爱经验丰富的人，根本不懂揣测别人的心思。即使示爱之前你已有过暗示，TA却还是有些不解风情，对你的暗示 无动于衷。那可不是装的，也许你的暗示太隐晦了，TA是真的不知道你会喜欢上TA。于是对待你的表白，TA首先觉得不可思议，接下来就是不知所措了。\""
					+ ", "
					+ "\"point\":-1"
					+ "}"
					+ "]}", // 20

			"{\"question\":\"\", \"answers\":["
					+ "{"
					+ "\"answer\":\"当你告白时，TA心里又惊又喜，惊的是对于你突如其来的示爱，TA没有丝毫心理准备，而喜的是你终于还是将爱说出口了。TA早已期待你的表白，你却迟迟没 有说出口，你选择在七夕示爱，这种浪漫似乎并不在TA的预料之中。很有可能你才刚说完，TA就几乎要喜极而泣了。因此对待你的示爱，TA最有可能的反应就 是反复问你几次“这是真的吗？”，那时你就用最诚恳地态度告诉TA你是真的爱TA吧。\""
					+ ", "
					+ "\"point\":-1"
					+ "}"
					+ "]}", // 21

			"{\"question\":\"\", \"answers\":["
					+ "{"
					+ "\"answer\":\"TA的心思没有放在爱情上。对于这种木讷的爱情绝缘体，你一直被TA当作好朋友。当你表白时，TA完全搞不清楚状况，甚至还会问你：“这样算是表白吗？” 在你几乎快要灰心时，TA才后知后觉地反应过来，你确实是在向TA告白。接下来TA会对自己的心思进行一番揣摩，再对你的示爱有所回应。千万别在嘴笨又不 懂浪漫的TA的面前表现出太过焦躁哦，因为对待慢热的TA你再怎么着急也没用。\""
					+ ", "
					+ "\"point\":-1"
					+ "}"
					+ "]}", // 22

			"{\"question\":\"\", \"answers\":["
					+ "{"
					+ "\"answer\":\"说实话，七夕对TA表白的人不光只有你一个，如果你的表白过于平淡的话，也许会被TA忽略掉，还是尽量想些浪漫特别的方式向TA告白吧。在自己心爱的人面 前稍微放下一点矜持又有什么大不了呢？为了让自己的表白浪漫又特别，多花些心思又有什么关系呢？当TA完全被你的浪漫俘虏时，无论TA有多少追求者，无论 被告白了多少次，TA一定最能记住你，这样你的示爱成功率就比别人多了几分啦。\""
					+ ", "
					+ "\"point\":-1"
					+ "}"
					+ "]}", // 23

			"{\"question\":\"\", \"answers\":["
					+ "{"
					+ "\"answer\":\"你示爱时也许会因害羞而变得吞吞吐吐，贴心的TA甚至可能等不及你的结结巴巴，干脆直接替你说完。TA太可爱了，在你紧张得要命时，TA却在内心因为你的 告白而偷偷窃喜，看着你笨拙的摸样就直接说出你的想法，对面红耳赤的你说：“你喜欢我吧。我早就猜到了，那么我们就做情侣吧。”这样心急又孩子气的TA不 禁让你感到意外和惊喜。\""
					+ ", "
					+ "\"point\":-1"
					+ "}"
					+ "]}", // 24

			"{\"question\":\"\", \"answers\":["
					+ "{"
					+ "\"answer\":\"TA 是个不喜欢拐弯抹角的人，如果TA爱你，绝不会因为矜持而对你的表白回应得含糊其辞，TA会直接回答：“我也喜欢你。”然后你们即刻就能开始交往。如果你 不是TA心爱的人，TA也不顾及你的面子，婉转拒绝。TA不喜欢拖拖拉拉，并且认为爱情不应该拖拉。向这样率直的TA表白，就算会遭到拒绝也不算是什么糟糕 的事情吧？因为TA拒绝了你就会立刻忘记这件事情，你们之间的相处不会因此而有芥蒂。\""
					+ ", "
					+ "\"point\":-1"
					+ "}"
					+ "]}", // 25

	};
	/**
	 * Parsed form of jsons, index for index; static, so it is built once and shared by every
	 * controller instance, with slot 0 left null.
	 */
	private static QAndA[] qAndAs;

	public void initQAndA() {
		qAndAs = new QAndA[jsons.length];
		for (int i = 0; i < jsons.length; i++) {
			// Empty strings are stored as null instead of being parsed, which keeps array indices
			// aligned with the point values.
			if (TextUtils.isEmpty(jsons[i])) {
				qAndAs[i] = null;
			} else {
				qAndAs[i] = AppApplication.gson().fromJson(jsons[i],
						QAndA.class);
			}
		}
	}

	public FuncBiaobaiController(MainPageActivity mainPageActivity) {
		mMainPageActivity = mainPageActivity;
		mFpc = mMainPageActivity.getFpc();
		// Only a controller created while no quiz runs becomes the active one; an instance built
		// while another is active is not stored in mFbbc.
		if (mFbbc == null) {
			mFbbc = this;
		}
		// The table is parsed only on the first construction; later instances reuse it.
		if (qAndAs == null) {
			initQAndA();
		}
	}

	public void start() {
		currIdx = 1;
		showQuestionAndAnswer();
	}

	/**
	 * Besides clearing the active quiz, this sets the page count back to 3 and returns to page 0,
	 * undoing the switch to 4 pages made in showAnswers.
	 */
	public void end() {
		mFbbc = null;
		mFpc.getmIpdc().hideFuncPage();
		mFpc.getmIpdc().hideKeyboard();
		mFpc.setPageShowNum(3);
		mFpc.changePage(0);
	}

	public void showQuestionAndAnswer() {
		// The single answer of a result entry is posted as the reply before the quiz ends.
		// Example: 1, answer "有过" gives 7, answer "是的" gives 13, answer "是的" gives 20, whose
		// result text is shown and then end() runs.
		if (TextUtils.isEmpty(qAndAs[currIdx].getQuestion())) {
			mMainPageActivity.processResponse(qAndAs[currIdx].getAnswers()
					.get(0).getAnswer(), 0,
					"neutral");
			end();
		} else {
			showQuestion();
			showAnswers();
		}
	}

	private void showQuestion() {
		mMainPageActivity.processResponse(qAndAs[currIdx].getQuestion(),
				0, "neutral");
	}

	private void showAnswers() {
		List<Answer> answers = qAndAs[currIdx].getAnswers();
		// Old option views are removed before the new labels are built, so buttons from the
		// previous question do not remain.
		mFpc.getFvgXiaodao().removeAllViews();
		String[] strs = new String[answers.size()];
		for (int i = 0; i < answers.size(); i++) {
			strs[i] = answers.get(i).getAnswer();
		}
		// This controller is passed as the click listener, so each option button routes to
		// onClick.
		mFpc.constructXiaodaoPage(strs, this);
		mFpc.getmIpdc().showFuncPage();
		mMainPageActivity.hideKeyboard();
		mFpc.setPageShowNum(4);
		mFpc.changePage(4);
	}

	@Override
	public void onClick(View v) {
		// Each option view is cast to TextView. Its label is sent on as if the user had said it,
		// and an analytics event named after the label is recorded.
		String text = ((TextView) v).getText().toString();
		mFpc.getFc().userSay(text);
		TCAgent.onEvent(mMainPageActivity, text);
	}

	/**
	 * Gson fills question and answers from the JSON keys of the same names.
	 */
	class QAndA {
		String question;
		List<Answer> answers;

		public String getQuestion() {
			return question;
		}

		public void setQuestion(String question) {
			this.question = question;
		}

		public List<Answer> getAnswers() {
			return answers;
		}

		public void setAnswers(List<Answer> answers) {
			this.answers = answers;
		}
	}

	class Answer {
		String answer;
		/**
		 * Index of the next entry in qAndAs. Result entries use -1, which is never followed
		 * because showQuestionAndAnswer ends the quiz on them.
		 */
		int point;

		public String getAnswer() {
			return answer;
		}

		public void setAnswer(String answerString) {
			this.answer = answerString;
		}

		public int getPoint() {
			return point;
		}

		public void setPoint(int point) {
			this.point = point;
		}
	}

}
