/*
 * Holds one titled group of AttendanceEntity items and manages their selection and check state.
 * Methods that change the list's contents lock on the list object itself; the selection toggles
 * and the reads do not. isCheckGroup marks a group whose entries are already checked: in such a
 * group getSelectAttendance returns null and doCheckSuccess does nothing. After a save,
 * doCheckSuccess marks the selected entries as checked and takes them out of this group.
 */
package net.obbelor.teacher.entities;

import java.util.ArrayList;
import java.util.Iterator;

public class AttendanceGroupEntity {
    private String groupTitle;
    /**
     * This list also serves as the lock object, and setList replaces it, so code that still holds
     * the old list would lock a different object.
     */
    private ArrayList<AttendanceEntity> list = new ArrayList<>();
    private boolean isCheckGroup;
    //重新考勤
    public void repealAttendance(AttendanceEntity object){
        synchronized(list){
            // Both flags are cleared before the entity leaves this group.
            object.setCheck(false);
            object.setSelect(false);
            list.remove(object);
        }
    }
    //获取多选的个数
    public int getSelectSize(){
        // Returns 0 for a check group. getSelectAttendance is called twice here, so the selected
        // list is built twice.
        return (getSelectAttendance()==null) ? 0 : getSelectAttendance().size();
    }
    //保存考勤成功
    public void doCheckSuccess(){
        synchronized(list){
            if (!isCheckGroup) {
                // Iterator.remove is used because removing through the list during a for-each loop
                // would throw ConcurrentModificationException.
                Iterator<AttendanceEntity> iter = list.iterator();
                while (iter.hasNext()) {
                    AttendanceEntity entity = iter.next();
                    if (entity.isSelect()) {
                        entity.setCheck(true);
                        entity.setSelect(false);
                        iter.remove();
                    }
                }
            }
        }
    }
    //获取选中的考勤人员
    public ArrayList<AttendanceEntity> getSelectAttendance(){
        // A check group gets null rather than an empty list, so callers must test for null, as
        // getSelectSize does.
        ArrayList<AttendanceEntity> tempList = null;
        if (isCheckGroup) {
            return tempList;
        }
        tempList = new ArrayList<AttendanceEntity>();
        for(AttendanceEntity entity:list){
            if(entity.isSelect()){
                tempList.add(entity);
            }
        }
        return tempList;
    }
    //全选
    public void selectAll(){
        for(AttendanceEntity entity:list){
            entity.setSelect(true);
        }
    }
    //全部取消选择
    public void unSelectAll(){
        for(AttendanceEntity entity:list){
            entity.setSelect(false);
        }
    }
    //反选
    public void selectInvert(){
        for(AttendanceEntity e:list){
            boolean isSelect = e.isSelect();
            e.setSelect(!isSelect);
        }
    }

    public int size(){
        // The null test covers a list that was replaced with setList(null).
        return (list!=null) ? list.size() : 0;
    }

    public boolean isCheckGroup() {
        return isCheckGroup;
    }

    public void setCheckGroup(boolean isCheckGroup) {
        this.isCheckGroup = isCheckGroup;
    }

    public AttendanceEntity getAttendanceEntity(int index){
        // Only the upper bound is tested. A negative index reaches ArrayList.get and throws
        // IndexOutOfBoundsException.
        return (index<list.size()) ? list.get(index) : null;
    }
    public void addAttendanceEntity(final AttendanceEntity object){
        synchronized(list){
            list.add(object);
        }
    }
    public void addAttendanceEntitys(final ArrayList<AttendanceEntity> _list){
        synchronized(list){
            list.addAll(_list);
        }
    }
    public void removeAttendanceEntity(final AttendanceEntity object){
        synchronized(list){
            list.remove(object);
        }
    }
    public void removeAttendanceEntity(final int index){
        synchronized(list){
            // The int argument selects ArrayList.remove(int), which removes by position rather
            // than by equality.
            list.remove(index);
        }
    }

    public void clear(){
        synchronized(list){
            list.clear();
        }
    }
    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public int getNum(){
        return list.size();
    }

    /**
     * Returns the live list, so changes made through it bypass the lock used by the methods above.
     */
    public ArrayList<AttendanceEntity> getList() {
        return list;
    }

    public void setList(ArrayList<AttendanceEntity> list) {
        this.list = list;
    }

}
