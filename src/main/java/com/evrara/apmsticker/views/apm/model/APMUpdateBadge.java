package com.evrara.apmsticker.views.apm.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Classe APMUpdateBadge utilisee pour mettre à jour les differents badges. 
 * @class APMUpdateBadge
 **/
public class APMUpdateBadge implements Serializable
{
	/**
	 * @property serialVersionUID
	 * @type long
	 * @private
	 **/
	private static final long serialVersionUID = 1L;
	
	
	/**
	 * @property BADGE_PERMAMENT
	 * @type int
	 * @static
	 **/
	public static final int BADGE_PERMAMENT = 1;
	
	/**
	 * @property BADGE_TEMPORAIRE
	 * @type int
	 * @static
	 **/
	public static final int BADGE_TEMPORAIRE = 2;
	
	/**
	 * @property badge
	 * @type int
	 **/
	private int badge;
	
	/**
	 * @property value
	 * @type int
	 **/
	private int value;
	
	/**
	 * @property animate
	 * @type boolean
	 **/
	private boolean animate;
	
	/**
	 * @property duration
	 * @type long
	 **/
	private long duration;
	
	/**
	 * @property priority
	 * @type int
	 **/
	private int priority;
	
	/**
	 * @property showed
	 * @type boolean
	 **/
	private boolean showed;
	
	/**
	 * @property typeBadge
	 * @type int
	 **/
	private int typeBadge;
	
	/**
	 * @property createdAt
	 * @type Date
	 **/
	private Date createdAt;
	
	/**
	 * createdAt is stamped with the current wall-clock time, and isBadgeElapsed measures from it.
	 */
	public APMUpdateBadge(int badge, int value, boolean animate, long duration, int priority, int typeBadge)
	{
		this.badge     = badge;
		this.value     = value;
		this.animate   = animate;
		this.duration  = duration;
		this.priority  = priority;
		this.typeBadge = typeBadge;
		this.createdAt = Calendar.getInstance().getTime();
	}
	
	/**
	 * APMUpdateBadges compares this value, not typeBadge, with BADGE_PERMAMENT and
	 * BADGE_TEMPORAIRE.
	 */
	public int getBadge()
	{
		return this.badge;
	}
	
	public long getDuration()
	{
		return this.duration;
	}
	
	public int getPriority()
	{
		return this.priority;
	}
	
	public int getTypeBadge()
	{
		return this.typeBadge;
	}
	
	public int getValue()
	{
		return this.value;
	}
	
	public boolean isAnimate()
	{
		return this.animate;
	}
	
	/**
	 * True once 3 seconds have passed since creation, whatever duration holds. A null createdAt
	 * counts as elapsed.
	 */
	public boolean isBadgeElapsed()
	{
		if (this.createdAt != null) 
		{
			Date currentTime = Calendar.getInstance().getTime();
			
	        // Created at t ms: false until t + 3000, true from t + 3000 on.
	        if ((createdAt.getTime() + 3 * 1000) > currentTime.getTime()) 
	        {
	            return false;
	        }
		}
		return true;
	}
	
	public boolean isShowed()
	{
		return this.showed;
	}
	
	public void setDuration(long newDuration)
	{
		this.duration = newDuration;
	}
	
	public void setShowed(boolean showed)
	{
		this.showed = showed;
	}
	
	public void setValue(int newValue)
	{
		this.value = newValue;
	}
}
