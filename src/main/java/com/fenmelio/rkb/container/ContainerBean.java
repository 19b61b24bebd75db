/*
 * Bundles one page's type string, its typed content object and the HomeBean notification row, so
 * that ContainerActivity keeps them together.
 */
package com.fenmelio.rkb.container;

import com.fenmelio.rkb.home.HomeBean;

/**
 * One page of ContainerActivity: the item's type, its typed bean (MessageBean, EventBean,
 * AudioBean, ...) and the notification row it belongs to.
 */
public class ContainerBean {

	String type;
	/**
	 * Held as Object; callers cast it according to type.
	 */
	Object object;
	HomeBean homeBean;

	public ContainerBean(String type, Object object, HomeBean homeBean) {
		this.type = type;
		this.object = object;
		this.homeBean = homeBean;
	}

	public String getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public HomeBean getHomeBean() {
		return homeBean;
	}

	public void setHomeBean(HomeBean homeBean) {
		this.homeBean = homeBean;
	}
}
