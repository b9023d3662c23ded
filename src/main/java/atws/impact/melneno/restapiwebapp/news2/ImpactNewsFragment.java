package atws.impact.melneno.restapiwebapp.news2;

import atws.activity.melneno.restapiwebapp.news2.NewsFragment;

/**
 * The impact app's news screen: the news web app, shown in the impact app's screens (the news
 * activity picks it by the app type).
 */
public class ImpactNewsFragment extends NewsFragment {
}
