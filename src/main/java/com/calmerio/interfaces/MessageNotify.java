/*
 * Keeps an ordered list of NotifyObject listeners and calls their onNotify on request.
 * registerNotify appends any non-null object, even one already in the list, so a duplicate is
 * notified twice by notifyAllObject, while unRegisterNotify removes just one occurrence.
 * notifyObject calls only a listener that is currently registered.
 */
package com.calmerio.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知类，实现消息观察者模式，容纳所有观察对象，通知所有类
 */
public class MessageNotify {
	
	/**
	 * 消息通知接口，被观察者实现此接口就可以被容纳到观察中
	 */
	public interface NotifyObject {
		public void onNotify();
	}
	
	private List<NotifyObject> mNotifyObjects;

	public MessageNotify() {
		mNotifyObjects = new ArrayList<NotifyObject>();
	}
	
	/**
	 * 注册数据变更通知
	 * @param object 数据通知对象
	 */
	public void registerNotify(NotifyObject object) {
		if(object != null) {
			mNotifyObjects.add(object);
		}
	}
	
	/**
	 * 取消注册数据变更通知
	 * @param object 数据通知对象
	 */
	public void unRegisterNotify(NotifyObject object)  {
		if(object != null) {
			mNotifyObjects.remove(object);
		}
	}
	
	/**
	 * 通知所有已注册接口
	 */
	public void notifyAllObject() {
		for(int i = 0;i < mNotifyObjects.size();i ++) {
			mNotifyObjects.get(i).onNotify();
		}
	}
	
	
	/**
	 * 通知某个接口
	 * @param nof 通知对象
	 */
	public void notifyObject(NotifyObject nof) {
		// A null or unregistered argument fails contains and is ignored, because registerNotify
		// never stores null.
		if(mNotifyObjects.contains(nof))
			nof.onNotify();			
	}
}
