/*
 * Builds a one-screen form that offers to install or remove two speech engines, each with a
 * description label and an install/uninstall button pair. The constructor calls $define, which
 * creates the six components at positions taken as fractions of the screen, registers the click,
 * creation and key events, and then fires the creation events, so the creation handler already
 * finds all four buttons. At creation an engine counts as installed only when its package reports
 * one exact application name, and just one button of its pair is left enabled. Install buttons
 * write a bundled asset into a shared apk folder and open it in the installer. Uninstall buttons
 * ask the system to remove the package, and the back key exits only on a second press within 2 s.
 */
package com.brinono.miui.speechcloud;

import com.e4a.runtime.Objects;
import com.e4a.runtime.annotations.SimpleDataElement;
import com.e4a.runtime.annotations.SimpleObject;
import com.e4a.runtime.components.impl.android.n1.按钮;
import com.e4a.runtime.components.impl.android.n1.按钮Impl;
import com.e4a.runtime.components.impl.android.n3.标签;
import com.e4a.runtime.components.impl.android.n3.标签Impl;
import com.e4a.runtime.components.impl.android.窗口Impl;
import com.e4a.runtime.components.窗口;
import com.e4a.runtime.events.EventDispatcher;
import com.e4a.runtime.parameters.BooleanReferenceParameter;
import com.e4a.runtime.应用操作;
import com.e4a.runtime.应用相关类;
import com.e4a.runtime.文件操作;
import com.e4a.runtime.时间操作;
import com.e4a.runtime.算术运算;
import com.e4a.runtime.系统相关类;
import com.e4a.runtime.variants.DoubleVariant;
import com.e4a.runtime.variants.IntegerVariant;
import com.e4a.runtime.variants.LongVariant;
import com.e4a.runtime.variants.ShortVariant;

@SimpleObject
public class 主窗口 extends 窗口Impl {
	
	/**
	 * Set to this form in $define; the layout code there reaches the window through it.
	 */
	@SimpleDataElement

	public static 窗口 主窗口;
	@SimpleDataElement

	public 按钮 按钮1;
	@SimpleDataElement

	public 按钮 按钮2;
	@SimpleDataElement

	public 标签 标签1;
	@SimpleDataElement

	public 标签 标签2;
	/**
	 * Application names read at creation and compared with the exact name each engine is expected
	 * to report.
	 */
	@SimpleDataElement
	public String 讯飞 = "";
	@SimpleDataElement
	public String 度秘 = "";
	/**
	 * Time of the last back-key warning as 时间操作.取启动时间() gives it; it starts at 0, so the first
	 * press is judged against time zero.
	 */
	@SimpleDataElement
	public long 启动时间;
	@SimpleDataElement

	public 按钮 按钮3;
	@SimpleDataElement

	public 按钮 按钮4;

	/**
	 * Only the back key is handled; for any other key the block flag is written back unchanged.
	 */
	public void 主窗口$按下某键(final int 键代码, final BooleanReferenceParameter 屏蔽) {
		boolean param屏蔽 = 屏蔽.get();
		// 4 为返回键：两秒内连按两次才退出
		if (键代码 ==4){
			// The elapsed time must be strictly over 2000. Warned at 10000, a press at 12500 (2500
			// later) warns again and restarts the window, while one at 14000 (1500 later) exits,
			// as does one exactly 2000 later.
			if(LongVariant.getLongVariant(时间操作.取启动时间() - 启动时间).cmp(ShortVariant.getShortVariant((short) 2000)) > 0){
				应用操作.弹出提示("再按一次退出");
				启动时间 = 时间操作.取启动时间() ;
				// Blocking the key keeps the default back handling from acting on the warning
				// press.
				param屏蔽 = true;
			}
			else 
			{应用操作.结束程序();
			}
			}
		// The reference parameter carries the decision back to the caller; without this set the
		// local change would be lost.
		屏蔽.set(param屏蔽);
	}

	/**
	 * Runs from $define after every button exists, and overrides the enabled state $define gave
	 * all four buttons.
	 */
	public void 主窗口$创建完毕() {
		// 按应用名称判断语音引擎是否已安装，并切换安装/卸载按钮
		讯飞=应用相关类.取应用名称("com.iflytek.speechcloud");
			// An absent package or any other name counts as not installed, so install stays
			// offered.
			if (讯飞.equals("语音设置")){
				应用操作.弹出提示("已安装讯飞语音识别引擎,无需再安装");
				按钮1.可用(false);
				按钮2.可用(true);
			}else{
				应用操作.弹出提示("尚未安装讯飞语音设别引擎~");
				按钮1.可用(true);
				按钮2.可用(false);
		}
			度秘=应用相关类.取应用名称("com.baidu.duersdk.opensdk");
			if (度秘.equals("语音识别设置")){
				应用操作.弹出提示("已安装度秘语音识别引擎,无需再安装");
				按钮3.可用(false);
				按钮4.可用(true);
			}else{
				应用操作.弹出提示("尚未安装度秘语音设别引擎~");
				按钮3.可用(true);
				按钮4.可用(false);
			}
	}

		public void 按钮1$被单击() {
			// 共享目录里已有的安装包先用自带的覆盖，再安装
			if (文件操作.文件是否存在("/sdcard/sampleapps/apk/speechcloud.apk") && 文件操作.写出资源文件("speechcloud.obb","/sdcard/sampleapps/apk/speechcloud.apk")){
				应用相关类.安装应用("/sdcard/sampleapps/apk/speechcloud.apk");
			}else{
				文件操作.创建目录("/sdcard/sampleapps/apk/");				
				// The asset write reports whether it succeeded, and only then is the installer
				// opened.
				if (文件操作.写出资源文件("speechcloud.obb","/sdcard/sampleapps/apk/speechcloud.apk")){		
					if (文件操作.文件是否存在("/sdcard/sampleapps/apk/speechcloud.apk")){
						应用相关类.安装应用("/sdcard/sampleapps/apk/speechcloud.apk");
					}else{
						// If the file is not yet visible after a successful write, this waits one
						// second and opens the installer anyway.
						系统相关类.延时(1000);
						应用相关类.安装应用("/sdcard/sampleapps/apk/speechcloud.apk");
					}
					}else{
						应用操作.弹出提示("解压安装包失败,请检查软件权限！");
					}
			}
	}

		public void 按钮2$被单击() {
			应用相关类.卸载应用("com.iflytek.speechcloud");
	}

		/**
		 * Same steps as 按钮1, with the second engine's asset and file name.
		 */
		public void 按钮3$被单击() {
				// 共享目录里已有的安装包先用自带的覆盖，再安装
				if (文件操作.文件是否存在("/sdcard/sampleapps/apk/duersdk.apk") && 文件操作.写出资源文件("duersdk.obb","/sdcard/sampleapps/apk/duersdk.apk")){
					应用相关类.安装应用("/sdcard/sampleapps/apk/duersdk.apk");
				}else{
					文件操作.创建目录("/sdcard/sampleapps/apk/");				
					if (文件操作.写出资源文件("duersdk.obb","/sdcard/sampleapps/apk/duersdk.apk")){		
						if (文件操作.文件是否存在("/sdcard/sampleapps/apk/duersdk.apk")){
							应用相关类.安装应用("/sdcard/sampleapps/apk/duersdk.apk");
						}else{
							系统相关类.延时(1000);
							应用相关类.安装应用("/sdcard/sampleapps/apk/duersdk.apk");
						}
						}else{
							应用操作.弹出提示("解压安装包失败,请检查软件权限！");
						}
				}
		}

			public void 按钮4$被单击() {
				应用相关类.卸载应用("com.baidu.duersdk.opensdk");
		}

		public 主窗口(){
		Objects.initializeProperties(this);

		$define();
		}
		
		public void $define(){
	主窗口=this;
	主窗口.标题("");
	主窗口.背景颜色(-1);
	主窗口.布局(IntegerVariant.getIntegerVariant(4));
	主窗口.显示方式(1);
	主窗口.可否滚动(false);
	按钮Impl o按钮1Impl= new 按钮Impl(主窗口);
	Objects.initializeProperties(o按钮1Impl);
	按钮1=o按钮1Impl;
	// Left and width are fractions of the screen width, and top and height are fractions of the
	// screen height minus the status bar. On a 320-pixel-wide screen, 0.125 gives a left of 40 and
	// 0.313 a width of 100.
	按钮1.左边(算术运算.取整(DoubleVariant.getDoubleVariant(0.125).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮1.顶边(算术运算.取整(DoubleVariant.getDoubleVariant(0.396).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮1.宽度(算术运算.取整(DoubleVariant.getDoubleVariant(0.313).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮1.高度(算术运算.取整(DoubleVariant.getDoubleVariant(0.088).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮1.标题("安装");
	按钮1.字体颜色(-16777216);
	按钮1.粗体(false);
	按钮1.斜体(false);
	按钮1.对齐方式(7);
	按钮1.字体大小(9);
	按钮1.图片("");
	按钮1.按下图片("");
	按钮1.弹起图片("");
	// Every button starts enabled; the creation handler then disables one button of each pair.
	按钮1.可用(true);
	按钮1.透明度(255);
	按钮1.可视(true);
	按钮Impl o按钮2Impl= new 按钮Impl(主窗口);
	Objects.initializeProperties(o按钮2Impl);
	按钮2=o按钮2Impl;
	按钮2.左边(算术运算.取整(DoubleVariant.getDoubleVariant(0.563).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮2.顶边(算术运算.取整(DoubleVariant.getDoubleVariant(0.396).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮2.宽度(算术运算.取整(DoubleVariant.getDoubleVariant(0.313).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮2.高度(算术运算.取整(DoubleVariant.getDoubleVariant(0.088).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮2.标题("卸载");
	按钮2.字体颜色(-16777216);
	按钮2.粗体(false);
	按钮2.斜体(false);
	按钮2.对齐方式(7);
	按钮2.字体大小(9);
	按钮2.图片("");
	按钮2.按下图片("");
	按钮2.弹起图片("");
	按钮2.可用(true);
	按钮2.透明度(255);
	按钮2.可视(true);
	标签Impl o标签1Impl= new 标签Impl(主窗口);
	Objects.initializeProperties(o标签1Impl);
	标签1=o标签1Impl;
	标签1.左边(算术运算.取整(DoubleVariant.getDoubleVariant(0.031).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	标签1.顶边(算术运算.取整(DoubleVariant.getDoubleVariant(0.066).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	标签1.宽度(算术运算.取整(DoubleVariant.getDoubleVariant(0.938).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	标签1.高度(算术运算.取整(DoubleVariant.getDoubleVariant(0.33).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	标签1.标题("讯飞语音识别，是国内语音技术强者讯飞科技联合MIUI推出的一款语音识别软件，效果远超三星TTS、SVOX，支持中英文，音质优秀。\n\n讯飞语音识别引擎比度秘语音识别引擎好上百倍！");
	标签1.背景颜色(0);
	标签1.字体颜色(-16777216);
	标签1.粗体(false);
	标签1.斜体(false);
	标签1.对齐方式(7);
	标签1.字体大小(9);
	标签1.透明度(255);
	标签1.可视(true);
	标签Impl o标签2Impl= new 标签Impl(主窗口);
	Objects.initializeProperties(o标签2Impl);
	标签2=o标签2Impl;
	标签2.左边(算术运算.取整(DoubleVariant.getDoubleVariant(0.031).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	标签2.顶边(算术运算.取整(DoubleVariant.getDoubleVariant(0.484).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	标签2.宽度(算术运算.取整(DoubleVariant.getDoubleVariant(0.938).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	标签2.高度(算术运算.取整(DoubleVariant.getDoubleVariant(0.33).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	标签2.标题("度秘语音识别3.0，是DuerOS针对搭载了Android系统的智能手机设备打造的定制化语音解决方案。能够解决目前市面上手机助手解决方案上语义理解不准确、实用信息量少、无法完成服务闭环等问题，全方位语音交互完成操作，着重为用户提供5大类功能。");
	标签2.背景颜色(0);
	标签2.字体颜色(-16777216);
	标签2.粗体(false);
	标签2.斜体(false);
	标签2.对齐方式(7);
	标签2.字体大小(9);
	标签2.透明度(255);
	标签2.可视(true);
	按钮Impl o按钮3Impl= new 按钮Impl(主窗口);
	Objects.initializeProperties(o按钮3Impl);
	按钮3=o按钮3Impl;
	按钮3.左边(算术运算.取整(DoubleVariant.getDoubleVariant(0.125).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮3.顶边(算术运算.取整(DoubleVariant.getDoubleVariant(0.813).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮3.宽度(算术运算.取整(DoubleVariant.getDoubleVariant(0.313).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮3.高度(算术运算.取整(DoubleVariant.getDoubleVariant(0.088).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮3.标题("安装");
	按钮3.字体颜色(-16777216);
	按钮3.粗体(false);
	按钮3.斜体(false);
	按钮3.对齐方式(7);
	按钮3.字体大小(9);
	按钮3.图片("");
	按钮3.按下图片("");
	按钮3.弹起图片("");
	按钮3.可用(true);
	按钮3.透明度(255);
	按钮3.可视(true);
	按钮Impl o按钮4Impl= new 按钮Impl(主窗口);
	Objects.initializeProperties(o按钮4Impl);
	按钮4=o按钮4Impl;
	按钮4.左边(算术运算.取整(DoubleVariant.getDoubleVariant(0.563).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮4.顶边(算术运算.取整(DoubleVariant.getDoubleVariant(0.813).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮4.宽度(算术运算.取整(DoubleVariant.getDoubleVariant(0.313).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕宽度()))));
	按钮4.高度(算术运算.取整(DoubleVariant.getDoubleVariant(0.088).mul(IntegerVariant.getIntegerVariant(系统相关类.取屏幕高度()-系统相关类.取状态栏高度()))));
	按钮4.标题("卸载");
	按钮4.字体颜色(-16777216);
	按钮4.粗体(false);
	按钮4.斜体(false);
	按钮4.对齐方式(7);
	按钮4.字体大小(9);
	按钮4.图片("");
	按钮4.按下图片("");
	按钮4.弹起图片("");
	按钮4.可用(true);
	按钮4.透明度(255);
	按钮4.可视(true);
		// The events are registered before the creation calls below, so the window's creation
		// handler runs when 主窗口.创建完毕() fires.
		EventDispatcher.registerEvent(this, "按钮1", "被单击");
		EventDispatcher.registerEvent(this, "按钮2", "被单击");
		EventDispatcher.registerEvent(this, "按钮4", "被单击");
		EventDispatcher.registerEvent(this, "按钮3", "被单击");
			EventDispatcher.registerEvent(this, "主窗口", "创建完毕");
			EventDispatcher.registerEvent(this, "主窗口", "按下某键");
	主窗口.创建完毕();

	// The components' own creation calls come after the window's.
	按钮1.创建完毕();

	按钮2.创建完毕();

	标签1.创建完毕();

	标签2.创建完毕();

	按钮3.创建完毕();

	按钮4.创建完毕();

		}

}
