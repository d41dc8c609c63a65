/*
 * Wraps a support FragmentManager with two helpers. PageFragmentHelper swaps full-screen pages
 * into android.R.id.content with the app's transition animations and manages their back stack by
 * tag. SimpleFragmentHelper runs single add, show, hide, attach, detach or remove operations, each
 * in its own transaction committed allowing state loss. Fragments without an existing tag are
 * tagged with their class name, which is what the class-based lookups search for.
 */
package com.dalvatec.app_framework;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.lang.reflect.Field;

public abstract class FragmentHelper {
	public static final class PageFragmentHelper extends FragmentHelper {
		private final Bundle defaultArgs = new Bundle();

		public PageFragmentHelper(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/**
		 * Here first marks the first attempt, and stack chooses a back-stack push with commit over
		 * a plain replacement with commitAllowingStateLoss. If committing throws
		 * IllegalStateException on the first attempt, it sets the manager's private mStateSaved
		 * field to false by reflection, retries once with first false, then sets the field back to
		 * true. A failure in the retry is caught there and dropped, and a reflection failure is
		 * only printed.
		 */
		private void replaceFragment(BasePageFragment fragment, String tag, boolean first, boolean stack) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			BaseApplication.AppContextWrapper context = BaseApplication.getAppContext();
			// Exit animation 0 means the outgoing page does not animate when a page is pushed.
			transaction.setCustomAnimations(context.getPushEnterAnim(), 0, context.getPopEnterAnim(), context.getPopExitAnim());
			try {
				transaction.replace(android.R.id.content, fragment, tag);
				if (stack) {
					// The back-stack entry is named with the tag, which is what popPage matches.
					transaction.addToBackStack(tag);
					transaction.commit();
				} else {
					transaction.commitAllowingStateLoss();
				}
			} catch (IllegalStateException e) {
				if (first) {
					try {
						Field field = fragmentManager.getClass().getDeclaredField("mStateSaved");
						field.setAccessible(true);
						field.set(fragmentManager, false);
						replaceFragment(fragment, tag, false, stack);
						field.set(fragmentManager, true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}

		/**
		 * Looks up by class name, which matches pages added without an explicit tag; returns null
		 * when no fragment has that tag.
		 */
		public <T extends BasePageFragment> T findPageFragment(Class<T> clazz) {
			return (T) findPageFragmentByTag(clazz.getName());
		}

		public BasePageFragment findPageFragmentByTag(String tag) {
			return (BasePageFragment) fragmentManager.findFragmentByTag(tag);
		}

		public void pushPage(BasePageFragment fragment) {
			// getTag is non-null only for a fragment already added with a tag, so new fragments
			// get their class name, and two pages of the same class share one tag.
			String tag = fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName();
			if (fragment.getArguments() == null) {// 没有参数时设置默认的空参数
				// Each fragment pushed without arguments gets its own empty Bundle.
				fragment.setArguments(new Bundle());
			}
			replaceFragment(fragment, tag, true, true);
		}

		public void replacePage(BasePageFragment fragment) {
			String tag = fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName();
			if (fragment.getArguments() == null) {// 没有参数时设置默认的空参数
				fragment.setArguments(new Bundle());
			}
			// Not added to the back stack, so popPage cannot reach this page by its tag.
			replaceFragment(fragment, tag, true, false);
		}

		/**
		 * Pops the entry named tag and every entry above it, synchronously, and does nothing when
		 * the back stack is empty. It uses the same mStateSaved reflection retry as
		 * replaceFragment when the state is already saved.
		 */
		public void popPage(String tag) {
			if (fragmentManager.getBackStackEntryCount() > 0) {
				try {
					fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				} catch (IllegalStateException e) {
					try {
						Field field = fragmentManager.getClass().getDeclaredField("mStateSaved");
						field.setAccessible(true);
						field.set(fragmentManager, false);
						fragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						field.set(fragmentManager, true);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	public static final class SimpleFragmentHelper extends FragmentHelper {
		public SimpleFragmentHelper(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public <T extends Fragment> T findFragment(Class<T> clazz) {
			return (T) findFragmentByTag(clazz.getName());
		}

		public Fragment findFragmentByTag(String tag) {
			return fragmentManager.findFragmentByTag(tag);
		}

		public void addFragment(int containerViewId, Fragment fragment) {
			String tag = fragment.getTag() != null ? fragment.getTag() : fragment.getClass().getName();
			addFragment(containerViewId, fragment, tag);
		}

		public void addFragment(int containerViewId, Fragment fragment, String tag) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(containerViewId, fragment, tag).commitAllowingStateLoss();
		}

		public void showFragment(Fragment fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.show(fragment).commitAllowingStateLoss();
		}

		public void attachFragment(Fragment fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.attach(fragment).commitAllowingStateLoss();
		}

		public void detachFragment(Fragment fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.detach(fragment).commitAllowingStateLoss();
		}

		public void hideFragment(Fragment fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(fragment).commitAllowingStateLoss();
		}

		public void removeFragment(Fragment fragment) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.remove(fragment).commitAllowingStateLoss();
		}
	}

	/**
	 * Package-private so both nested helpers use the manager passed to the constructor.
	 */
	final FragmentManager fragmentManager;

	public FragmentHelper(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public FragmentManager getFragmentManager() {
		return fragmentManager;
	}
}
