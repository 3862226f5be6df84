/*
 * Parses a four-character permission string into add, delete, update and select flags, in that
 * position order. It also joins the names of the set flags into a Chinese label.
 */
package com.solvono.common.authority;

/**
 * <p>Description: 工具类</p> 
 * @ClassName: PowerUtils
 * 
 */
public class PowerUtils {
	/**
	 * 新增权限
	 */
	private boolean add =false;
	/**
	 * 删除权限
	 */
	private boolean delete = false;
	/**
	 * 修改权限
	 */
	private boolean update = false;
	/**
	 * 查询权限
	 */
	private boolean select = false;
	
	public PowerUtils(String powerStr) {
		// Null or any length other than 4 leaves all flags false; only the character '1' sets a
		// flag, so "1010" grants add and update only.
		if(powerStr !=null && powerStr.length()==4) {
			char[] chars = powerStr.toCharArray();
			this.add = chars[0]=='1';
			this.delete = chars[1]=='1';
			this.update = chars[2]=='1';
			this.select = chars[3]=='1';
		}
	}
	
	public String getPowerName() {
		StringBuilder sb = new StringBuilder();
		if(this.isAdd())
			sb.append("、新增");
		if(this.isDelete())
			sb.append("、删除");
		if(this.isUpdate())
			sb.append("、修改");
		if(this.isSelect())
			sb.append("、查询");
		// Each name is appended with a leading separator, so the first character is dropped:
		// "1010" gives "新增、修改", and no flags give an empty string.
		return sb.length()>0?sb.substring(1):"";
	}

	public boolean isAdd() {
		return add;
	}

	public boolean isDelete() {
		return delete;
	}

	public boolean isUpdate() {
		return update;
	}

	public boolean isSelect() {
		return select;
	}
	
}
