/*
 * Static tables that drive the tab screens, made of parallel arrays of labels, icons and activity
 * classes that are matched by index.
 */
package com.rallara;

import com.rallara.activity.BaseFragment;
import com.rallara.activity.Cfa_One_Course;
import com.rallara.activity.Even_More;
import com.rallara.activity.GeRenZhongXinActivity;
import com.rallara.activity.RallaRa_threeeach;
import com.rallara.activity.My_Message;
import com.rallara.activity.Prepare_Data;
import com.rallara.activity.ShouYeActivity;

public class Constant {

	public static final class ConValue {

		// ==================== 首页图片和内容 =====================
		public static int[] homeImage = new int[] { R.drawable.homeone, R.drawable.homethree, R.drawable.hometwo, R.drawable.home_four };
		/**
		 * HomePage.init reads homeContent, homeImage and homeClass together, one tab per index, so
		 * the image and class arrays must be at least as long as homeContent and in the same
		 * order. Index 2 is the tab that HomePage guards with a login check.
		 */
		public static String[] homeContent = new String[] { "首页", "消息", "个人中心", "更多" };

		// ========================= homeActivity ==============
		public static Class[] homeClass = new Class[] { ShouYeActivity.class, My_Message.class, GeRenZhongXinActivity.class, Even_More.class };
		
		// ======================== 个人中心内容 ================
		public static String[] personalUp = new String[]  { "个人资料", "修改头像", "修改密码", "我的订单", "购物车"};
		public static String[] personalDown = new String[] {"我的错题库", "我的笔记", "我的答疑" , "我的评论"};

		// ======================== CFA ONE =====================
		public static String[] CFA_ONE = new String[] { "CFA课程", "金程三每", "备考资料", "模拟考试" };
		/**
		 * CFA_ONE, CFA_Class and cfaImage follow the same index pairing, with four tabs each.
		 */
		public static  Class[] CFA_Class = new Class[] { Cfa_One_Course.class, RallaRa_threeeach.class, Prepare_Data.class, BaseFragment.class};
		public static int[] cfaImage = new int[] {R.drawable.cfa_bg,R.drawable.three_each,R.drawable.prepare_data,R.drawable.simulation_test};
	
		
		// ====================== 行业资料 ===============================
		public static String[] information_square = null;
		public static  Class[] information_class = null;
		
		// ====================== 模拟考试 ==============================
		public static  Class[] simulate_exam_class = null;
		public static String[] simulate_exam_content = null;
	}
}
