package com.adsmogo.controller;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * The class is managed and optimized advertising SDK configuration item management.
 * 
 */
@SuppressWarnings("rawtypes")
public class RationManager {

	AdsMogoConfigCenter configCenter;
	/**
	 * Configuration data.
	 */
	AdsMogoConfigData configData;
	/**
	 * Optimized configuration item queue.
	 */
	ArrayList rationList = null;
	/**
	 * Type of the ad-first platform.
	 */
	int adfType = -1;
	/**
	 * Priority of the current ration.
	 */
	int curPriority = -1;
	/**
	 * Currently active ration.
	 */
	Ration activeRation = null;
	/**
	 * The number of advertising platform.
	 */
	int typeSize = 0;
	
	int lastWeightType = -1;
	int lastWeightPriority = -1;
	boolean isClickOptimize = false;
	int clickOptimizeType;
	
	ArrayList tempRationList = null;

	public RationManager(AdsMogoConfigCenter configcenter) {
		if(configcenter==null){
			return;
		}
		configCenter=configcenter;
		initConfigData(configcenter);
	}
	
	private Ration getNextRationByPriority(ArrayList list, int curPriority){
		L.i("AdsMOGO SDK", "rotate by Priority");
		L.i("AdsMOGO SDK", "curPriority is:"+curPriority);
		for (Object object : list) {
			Ration tempRation = (Ration) object;
			int tempPriority = tempRation.priority;
			if (tempPriority > curPriority) {
				return tempRation;
			}
		}
		return null;
	}

	/**
	 * According to advertising network weight weighted equalization.
	 * Add dart method: Get a number (random number or between) on a whole (dart), the corresponding ration weight and load.
	 */
	private Ration getNextRationByWeight(ArrayList list, int totalWeight) {
		int dart = nextDart(totalWeight);
		L.i("AdsMOGO SDK", "rotate by Weight");
		L.i("AdsMOGO SDK", "dart is <"+dart+"> of <"+totalWeight+">");
		int retWeight = 0;
		for (Object object : list) {
			Ration tempRation = (Ration) object;
			retWeight += tempRation.weight;
			if (retWeight >= dart) {
				return tempRation;
			}
		}
		return null;
	}

	/**
	 * Obtain advertisement platform number from set of advertising position.
	 */
	private int getTypeGroupCount(ArrayList list) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Ration ration = (Ration) list.get(i);
				if (ration != null) {
					map.put(ration.type+"", ration.type+"");
				}
			}
		}
		return map.size();
	}

	/**
	 * Initialization config data.
	 */
	private void initConfigData(AdsMogoConfigCenter configCenter) {
		if (configCenter.adsMogoConfigDataList != null) {
			configData = configCenter.adsMogoConfigDataList.getFreshConfigData(true);
			if (configData != null) {
				rationList = configData.getRationList();
				Extra extra = configData.getExtra();
				if (extra != null) {
					adfType = extra.adFirst;
					isClickOptimize = extra.improveClick == 1;
				}
				typeSize = getTypeGroupCount(rationList);
				clickOptimizeType=-1;
			}
		}
	}

	/**
	 * Roll 1-countWeight method.
	 */
	private int nextDart(int countWeight) {
		return (Math.abs(new Random().nextInt())) % (countWeight) + 1;
	}
	
	public Ration getNextRation(boolean isFirst) {
		if (isFirst) {
			initConfigData(configCenter);
			rationList = configData.getRationList();
			Extra extra = configData.getExtra();
			if (extra != null) {
				adfType = extra.adFirst;
				isClickOptimize = extra.improveClick == 1;
			}
			typeSize = getTypeGroupCount(rationList);
			lastWeightType = -1;
			lastWeightPriority = -1;
			curPriority = -1;
		}

		// Click rate optimization.
		if (isClickOptimize && isFirst && activeRation != null) {
			clickOptimizeType = activeRation.type;
		}
		int totalWeight = 0;
		Ration defaultRation = null;
		ArrayList clickOptGroup = null;
		if(tempRationList != null && tempRationList.size() > 0){
			tempRationList.clear();
		}
		tempRationList = new ArrayList();
		for(Object object : rationList){
			Ration ration = (Ration) object;
			int type = ration.type;
			int priority = ration.priority;

			// Ad-first platform
			if (type == adfType) {
				defaultRation = ration;
				continue;
			}

			// When not refreshing, skip the ration chosen by weight last time.
			if (!isFirst && lastWeightType == type && lastWeightPriority == priority) {
				continue;
			}
			// Click rate optimization: rations of the last active type go to the end,
			// unless there is only one ration or one type.
			if (clickOptimizeType == ration.type && rationList.size() != 1 && typeSize != 1) {
				if (clickOptGroup == null) {
					clickOptGroup = new ArrayList();
				}
				clickOptGroup.add(ration);
				continue;
			}

			// Weight
			tempRationList.add(ration);
			totalWeight += ration.weight;
		}
		
		if(clickOptGroup != null && clickOptGroup.size() > 0){
			int tempListSize = tempRationList.size();
			int tempP = 0;
			if(tempListSize > 0){
				tempP = ((Ration)tempRationList.get(tempListSize - 1)).priority;
			}
			for (Object object : clickOptGroup) {
				Ration ration = (Ration) object;
				ration.priority = ++tempP;
				tempRationList.add(ration);
			}
			clickOptGroup.clear();
		}
		boolean tempListReg = tempRationList.size() < 1;
		boolean defaultReg = defaultRation != null;
		if (tempListReg && !defaultReg) {
			return null;
		}
		if (defaultReg) {
			if (isFirst) {
				activeRation = defaultRation;
			} else {
				if (totalWeight > 0 && activeRation.type == defaultRation.type) {
					//Rotate by weight.
					activeRation = getNextRationByWeight(tempRationList, totalWeight);
					lastWeightType = activeRation.type;
					lastWeightPriority = activeRation.priority;
				} else {
					//Rotate by priority.
					activeRation = getNextRationByPriority(tempRationList, curPriority);
					if (activeRation != null) {
						curPriority = activeRation.priority;
					}
				}
			}
		} else {
			if (isFirst && totalWeight > 0) {
				activeRation = getNextRationByWeight(tempRationList, totalWeight);
				lastWeightType = activeRation.type;
				lastWeightPriority = activeRation.priority;
			} else {
				activeRation = getNextRationByPriority(tempRationList, curPriority);
				if (activeRation != null) {
					curPriority = activeRation.priority;
				}
			}
		}
		return activeRation;
	}

	public boolean isHaveValidRations() {
		if (rationList != null && rationList.size() > 0)
			return true;
		return false;
	}

}
