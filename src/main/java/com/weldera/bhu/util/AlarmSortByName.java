/*
 * Raw Comparator that orders AlarmInfoType objects by their alarm type name with String.compareTo;
 * other argument types fail the cast.
 */
package com.weldera.bhu.util;

import com.weldera.bhu.model.AlarmInfoType;

import java.util.Comparator;

public class AlarmSortByName implements Comparator{
	@Override
    public int compare(Object object1,Object object2){
        AlarmInfoType s1 = (AlarmInfoType) object1; 
        AlarmInfoType s2 = (AlarmInfoType) object2;  
        return s1.getAlarmTypeName().compareTo(s2.getAlarmTypeName());   
    }
}
