package com.evrara.apmsticker.views.apm.model;

import com.evrara.apmsticker.configuration.APMConfig;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Classe APMUpdateBadges, liste des differents badges a mettre a jour
 * @class APMUpdateBadges
 * @constructor
 * @extends ArrayList<APMUpdateBadge>
 **/
public class APMUpdateBadges extends ArrayList<APMUpdateBadge> implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public APMUpdateBadges()
	{
		
	}
	
	public void addUpdateBadge(APMUpdateBadge updateBadge)
	{
		super.add(updateBadge);
	}
	
	/**
	 * Drops entries whose badge is 1, 3, 4, 5 or 6; BADGE_TEMPORAIRE and other values stay.
	 */
	public void clearAllExceptBadgeWin()
	{
		//On supprime les parcours en ordre décroissant puisque l'on supprime des éléments de la liste !!!
		for (int i = this.size() - 1; i >= 0; i--) 
		{
			if (this.get(i).getBadge() == APMConfig.APM_BADGE_GIFT
					|| this.get(i).getBadge() == APMUpdateBadge.BADGE_PERMAMENT
					|| this.get(i).getBadge() == APMConfig.APM_BADGE_OTHER_WIN
					|| this.get(i).getBadge() == APMConfig.APM_BADGE_INFOS
					|| this.get(i).getBadge() == APMConfig.APM_BADGE_ADMIN) 
			{
				this.remove(i);
			}
		}
	}
	
	/**
	 * Also removes elapsed temporaries. An entry replaces the pick when either its typeBadge or
	 * its priority is higher, so list order matters. Returns null when nothing remains.
	 */
	public APMUpdateBadge getNextUpdateBadge()
	{
		APMUpdateBadge nextUpdateBadge = null;
		
		for (int i = this.size() - 1; i >= 0; i--) 
		{
			APMUpdateBadge checkBadge = this.get(i);
			
			//Si ce badge est temporaire et que sa date limite est dépassée
			if (checkBadge.getBadge() == APMUpdateBadge.BADGE_TEMPORAIRE && checkBadge.isBadgeElapsed()) 
			{
				this.remove(i);
			} else if (nextUpdateBadge == null 
					|| nextUpdateBadge.getTypeBadge() < checkBadge.getTypeBadge() 
					|| nextUpdateBadge.getPriority() < checkBadge.getPriority()) 
			{
				nextUpdateBadge = this.get(i);
			}
		}
		
		return nextUpdateBadge;
	}
	
	/**
	 * Removes every entry with that badge; no match leaves the list unchanged.
	 */
	public void removeBadge(int badge)
	{
		for (int i = this.size() - 1; i >= 0; i--)
		{
			if (this.get(i).getBadge() == badge) 
			{
				this.remove(i);
			}
		}
	}
}
