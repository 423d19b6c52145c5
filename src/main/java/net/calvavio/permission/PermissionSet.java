/*
 * Holds a mutable set of permissions that starts with all four, plus a registry of board task
 * controls. Every add, remove or replacing set walks that registry.
 */
package net.calvavio.permission;

import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.calvavio.board.BoardTaskControl;

/**
 * 権限のセット類
 *
 * TODO PermissionSet のインスタンスの描き方はこれで良いのだろうか。
 */
public final class PermissionSet{
	/** 権限のセット */
	private EnumSet<Permission> permissions;
	
	/** ロック変更があった場合に通知するためのオブザーバー */
	private final Map<BoardTaskControl, Boolean> observers = new ConcurrentHashMap<>();
	
	public PermissionSet(){
		// Starts fully permissive, because EnumSet.allOf holds every constant.
		permissions = EnumSet.allOf(Permission.class);
		
	}
	
	private EnumSet<Permission> getPermissions(){
		return permissions;
	}
	private void setPermissions(EnumSet<Permission> perm){
		// Skips notification when the new set equals the current one. The given set is stored by
		// reference, so later changes to it by the caller show up here.
		if(permissions == null || !permissions.equals(perm)){
			permissions = perm;
			notifyObservers();
		}
	}
	private boolean addPermission(Permission permission){
		// Notifies even when add returns false because the permission was already present;
		// removePermission behaves the same way.
		boolean added = permissions.add(permission);
		notifyObservers();
		return added;
	}
	private boolean removePermission(Permission permission){
		boolean removed = permissions.remove(permission);
		notifyObservers();
		return removed;
	}
	private boolean hasPermission(Permission permission){
		return permissions.contains(permission);
	}
	
	private void addObserver(BoardTaskControl observer){
		// The map serves as a concurrent set: the Boolean value carries no meaning, and
		// registering the same control twice leaves one entry.
		observers.put(observer, true);
	}
	
	
	/**
	 * オブザーバーを走査する。現在は何も通知しない。
	 */
	private void notifyObservers(){
		for(BoardTaskControl observer : observers.keySet()){
		}
	}
	
}
