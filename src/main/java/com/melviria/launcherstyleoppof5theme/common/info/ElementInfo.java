/*
 * Holds a list of XAttribute entries for one item id and reports item type 5. Attributes are
 * matched either by attribute id alone or by attribute id together with screen item id. Attributes
 * with ids 62 to 65 act as links: resolveTarget looks up the first of them in the app, fake icon,
 * shortcut or folder manager, and extractSpecialItems moves all of them out into a separate list.
 */
package com.melviria.launcherstyleoppof5theme.common.info;

import com.melviria.launcherstyleoppof5theme.common.manager.AppManager;
import com.melviria.launcherstyleoppof5theme.common.manager.FakeIconLauncher;
import com.melviria.launcherstyleoppof5theme.common.manager.FolderManager;
import com.melviria.launcherstyleoppof5theme.common.manager.ShortcutManager;
import com.melviria.launcherstyleoppof5theme.common.model.XAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ElementInfo extends ItemInfo{
	/**
	 * setElements copies into this list rather than replacing it, so a reference obtained from
	 * getElements stays live and sees later changes.
	 */
	protected List<XAttribute> elements = new ArrayList<XAttribute>();

	public ElementInfo(int id) {
		super(id);
	}

	@Override
	public int getItemType() {
		return 5;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
        sb.append("XElementInfo[");
        sb.append("mId=");sb.append(mId);
        sb.append(",mXAttributeList=");sb.append(elements);
        sb.append(']');
        return sb.toString();
	}

    @Override
    public void cleanup() {
        // Each attribute cleans itself up, but the list keeps its entries.
        for (XAttribute attribute : elements) {
            attribute.cleanup();
        }
    }
	
	/**
	 * 获取元素列表
	 * @return
	 */
	public List<XAttribute> getElements() {
		return elements;
	}
	
	public void setElements(List<XAttribute> elements) {
		// Clearing first makes this a replace, not a merge. Passing the list returned by
		// getElements clears the source before the copy, which leaves the list empty.
		this.elements.clear();
		this.elements.addAll(elements);
	}

	/**
	 * 判断元素是否存在
	 * @param ele
	 * @return
	 */
	public boolean containsType(XAttribute ele) {
		if(elements == null || ele == null) {
			return false;
		}
		
		// Only the attribute id is compared, so an attribute of the same kind counts whatever its
		// screen item id or value.
		int typeId = ele.getAttrId();
		for(XAttribute ret : elements) {
			if(ret.getAttrId() == typeId) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 更新元素
	 * @param ele
	 */
	public void updateElement(XAttribute ele) {
		if(ele == null) {
			return;
		}
		
		for(XAttribute ret : elements) {
			// Only the first attribute whose attribute id and screen item id both match gets the
			// new value. If nothing matches, nothing is added.
			if(ret.getAttrId() == ele.getAttrId() && ret.getXScreenItemId() == ele.getXScreenItemId()) {
				ret.setValue(ele.getValue());
				break;
			}
		}
	}

    /**
     * 添加元素
     * @param newElement
     */
    public void addElement(XAttribute newElement) {
        elements.add(newElement);
    }

    /**
     * 删除元素
     * @param remElement
     */
    public boolean removeElement(XAttribute remElement) {
       // The method returns right after the first removal, so the for-each never continues past a
       // change to the list. A null remElement throws only when the list is not empty.
       for(XAttribute ret : elements){
           if(ret.getAttrId() == remElement.getAttrId() && ret.getXScreenItemId() == remElement.getXScreenItemId()){
               return elements.remove(ret);
           }
       }
        return false;
    }
	
	/**
	 * 返回元素所链接的目标项（应用、伪图标、快捷方式或文件夹）
	 * @return
	 */
	public ItemInfo resolveTarget() {
		// The first linking attribute in list order wins, and its int value (default -1) is the id
		// passed to the manager. For example, attribute 64 with value 12 returns ShortcutManager's
		// shortcut 12. With no attribute from 62 to 65 the result is null.
		for(XAttribute ret : elements) {
			if(ret.getAttrId() == 62) {
				int appInfoId = ret.getIntValue(-1);
				return AppManager.getInstance().getAppById(appInfoId);
			}else if(ret.getAttrId() == 63) {
			    int fakeInfoId = ret.getIntValue(-1);
			    return FakeIconLauncher.getFakeIcon(fakeInfoId);
			}else if(ret.getAttrId() == 64) {
                int shortcutId = ret.getIntValue(-1);
                return ShortcutManager.getInstance().getShortcutById(shortcutId);
            }else if(ret.getAttrId() == 65) {
                int folderId = ret.getIntValue(-1);
                return FolderManager.getInstance().getFolderById(folderId);
            }
		}
		
		return null;
	}
	
	/**
	 * 将与item有关的元素提取出来
	 * @return
	 */
	public List<XAttribute> extractSpecialItems() {
		List<XAttribute> retList = new ArrayList<XAttribute>(2);
		// The iterator's remove lets entries be taken out during the loop. Both the moved and the
		// remaining attributes keep their order, so [10, 62, 30, 65] leaves [10, 30] and returns
		// [62, 65].
		Iterator<XAttribute> it = elements.iterator();
		while(it.hasNext()) {
			XAttribute ele = it.next();
			int attrId = ele.getAttrId();
			
			// 62~65: 链接到目标项的元素
			switch(attrId) {
                case 62:
                case 63:
                case 65:
                case 64:
                    it.remove();
                    retList.add(ele);
                    break;
            }
		}
		
		return retList;
	}
}
