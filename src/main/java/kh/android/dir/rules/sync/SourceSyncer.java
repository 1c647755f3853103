package kh.android.dir.rules.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.GithubApi;
import com.github.branches.Branch;
import com.taotao.cleaner.R;

import e.b.a.d_2;
import e.c.a.e_2;
import e.c.a.f_2;
import e.d.d.n;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kh.android.dir.Dir;
import kh.android.dir.database.DirDatabase;
import kh.android.dir.rules.Rule;
import kh.android.dir.rules.RuleOps;
import kh.android.dir.rules.source.RepoInfo;
import kh.android.dir.rules.source.RuleSource;
import kh.android.dir.rules.source.Source;
import kh.android.dir.rules.source.SourceParser;
import kh.android.dir.rules.source.SourceResult;
import kh.android.dir.util.Prefs;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class SourceSyncer {
	private final GithubApi githubApi;
	private final OkHttpClient httpClient;
	private final SyncListener listener;

	private final e_2 logger = f_2.c("Sync").a();

	private boolean throwOnError;

	private volatile boolean success = true;

	private Map<String, Long> savedSelections = new HashMap<>(5);

	private final Context context;

	private SourceSyncer(GithubApi githubApi, SyncListener listener, boolean throwOnError, Context context) {
		this.githubApi = githubApi;
		this.httpClient = githubApi.getHttpClient();
		this.listener = listener;
		this.throwOnError = throwOnError;

		this.context = context;
	}

	private SourceSyncer(GithubApi githubApi, SyncListener listener, Context context) {
		this(githubApi, listener, false, context);
	}

	SourceSyncer(SyncListener listener, Context context) {
		this(new GithubApi(), listener, context);
	}

	public static void startSync(SyncListener syncListener, Context context) {
		Intent intent = new Intent(context, SyncService.class);
		intent.putExtra(SyncService.EXTRA_LISTENER, SyncService.ListenerHolder.wrap(syncListener));
		context.startService(intent);
	}

	/**
	 * Sync files from remote (github), blocks thread
	 *
	 * @return true if successful
	 */
	public static boolean runSync(SyncListener listener, Context context) {
		// A no-op listener lets the rest of the code call the listener without null checks.
		if (listener == null) {
			listener = new SyncListener() {
				@Override
				public void onProgress(int percentage) { }

				@Override
				public void onMessage(CharSequence message, int level) { }

				@Override
				public void onComplete(boolean successfully) { }
			};
		}

		return new SourceSyncer(listener, context).performSync();
	}

	/**
	 * Every source with info gets one result, also failed ones; results that are not local are
	 * skipped in performSync. With throwOnError the first network or invalid-data failure aborts
	 * the whole sync.
	 */
	private List<SourceResult> fetchMetadata() throws Throwable {
		// first we need to fetch metadata
		List<SourceResult> results = new ArrayList<>(10);
		SourceResult result;

		for (Source source : RuleSource.getAll()) {
			RepoInfo info = source.getInfo();
			if (info == null) {
				listener.onMessage(String.format("%1$s - Missing info", source.getTitle()), 3);
				continue;
			}
			listener.onMessage(String.format("Metadata of %1$s/%2$s %3$s", info.userName, info.repo, info.tree), 0);

			result = fetchSourceMetadata(info);

			// The freshly parsed source keeps the stored id and stable commit, so saving updates
			// the existing row instead of inserting one and does not mark it as synced.
			if (result.getSource() != null) {
				Source source1 = result.getSource();
				source1.set_id(source.get_id());
				source1.setStableCommit(source.getStableCommit());
				result.setSource(source1);
				RuleSource.save(source1);
			}
			results.add(result);

			if (!result.isLocal()) {
				if (result.getCode() == -1) {
					String msg = Dir.getContext().getString(R.string.source_sync_err_net, result.getMessage());
					if (throwOnError) {
						throw new Throwable(msg);
					} else {
						listener.onMessage(msg, 3);
					}
				} else if (result.getCode() == -2) {
					// invalid
					String msg = Dir.getContext().getString(R.string.error_source_invalid_no_info);
					if (throwOnError) {
						throw new Throwable(msg);
					} else {
						listener.onMessage(msg, 3);
					}
				}
			}
			// splitter
			listener.onMessage("", 0);
		}
		return results;
	}

	/**
	 * Returns false if any source was skipped, failed to parse or could not list commits; any
	 * Throwable is reported as an error message and also returns false.
	 */
	boolean performSync() {
		String msg;

		try {
			logger.c("Syncing");
			listener.onMessage("Backing up your conflict managing settings", 0);
			// Selections are saved before any rule changes, because applying rules may replace the
			// rules a group's selection refers to; groups with fewer than two rules have no choice
			// to keep.
			d_2.a(ConflictGroup.Companion.getAll())
					.a((group) -> {
						List<Rule> rules = group.getRules();
						if (!rules.isEmpty() && rules.size() != 1) {
							savedSelections.put(group.getKey(), group.getSelectedRuleId(context));
						}
					});

			List<SourceResult> metadata = fetchMetadata();

			// now process
			SourceResult result;
			Source source;
			for (Iterator<SourceResult> iterator = metadata.iterator(); iterator.hasNext(); ) {
				result = iterator.next();
				listener.onMessage("=== Starting " + result.getTitle(), 0);

				// A non-local result means metadata could not be fetched or parsed.
				if (!result.isLocal()) {
					success = false;
					// not valid, skip
					listener.onMessage(String.format("Source %1$s not valid, skipping", result.getTitle()), 2);
					continue;
				}

				source = result.getSource();
				String sourceName = String.format("%1$s (%2$s)", source.getTitle(), source.getInfo().tree);
				RepoInfo info = source.getInfo();

				listener.onMessage(String.format("Downloading %1$s:", sourceName), 0);

				Response<List<Branch>> commitListResponse = githubApi.listCommits(info.userName, info.repo, info.tree).execute();
				if (commitListResponse.isSuccessful() && commitListResponse.body() != null) {
					List<Branch> commits = commitListResponse.body();
					// An empty commit list skips the source without clearing success.
					if (commits.isEmpty()) {
						listener.onMessage("Commit list is empty", 3);
						continue;
					}
					// The first entry of the list is taken as the latest commit.
					Branch latestCommit = commits.get(0);
					listener.onMessage("Latest: " + latestCommit.getSha(), 0);
					listener.onMessage("Current: " + source.getStableCommit(), 0);
					// The check is negated, so a true result from isUpToDate leads to a download
					// and install; the stable commit advances only after rules were applied.
					if (!RuleSource.isUpToDate(latestCommit, source.getStableCommit())) {
						listener.onMessage("Already latest", 1);
						continue;
					}
					SourceParser parser = parseRulesArchive(source, source.getInfo());
					if (parser == null) {
						listener.onMessage("Cannot parse", 3);
						success = false;
						continue;
					}
					listener.onMessage("Installing...", 0);
					applyRules(parser, source);
					source.setStableCommit(latestCommit.getSha());
					RuleSource.save(source);
					listener.onMessage("Installation of " + source.getInfo().repo + " successfully done", 1);
				} else {
					success = false;
					if (commitListResponse.code() == 404) {
						// dont bother to throw error
						listener.onMessage(String.format("%1$s: stable json not found", sourceName), 3);
					} else {
						// not exist or fail for some reason
						listener.onMessage(String.format("%1$s: err %2$s, skipping", sourceName, commitListResponse.message()), 3);
					}
				}
			}

			listener.onMessage("=== Processing conflict (DO NOT EXIT DIR)", 0);
			resolveConflicts();
			listener.onMessage("Finished", success ? 1 : 2);
			return success;
		} catch (Throwable e) {
			msg = Log.getStackTraceString(e);
		}

		listener.onMessage(msg, 3);
		return false;
	}

	private void resolveConflicts() {
		d_2.a(ConflictGroup.Companion.getAll()).a((group) -> {
			List<Rule> rules = group.getRules();
			if (rules.isEmpty() || rules.size() == 1) {
				return;
			}

			long targetId;
			// A saved choice is restored only if its rule still exists; otherwise, or with no
			// saved choice, the first rule of the group wins.
			if (savedSelections.containsKey(group.getKey())) {
				targetId = savedSelections.get(group.getKey());
			} else {
				targetId = rules.get(0).getId();
			}

			Rule local = DirDatabase.getInstance().getRuleDao().findById(targetId);
			if (local == null) {
				// pick first
				targetId = rules.get(0).getId();
				local = DirDatabase.getInstance().getRuleDao().findById(targetId);
			}
			// The chosen rule is reset and saved, and all others of the group get state 2, so
			// exactly one rule per conflict group stays selected.
			local.reset();
			RuleOps.save(local);

			group.setConflictTime(context, targetId);

			long finalTargetId = targetId;
			// every other rule of the group gets state 2
			List<Rule> toDisable = d_2.a(rules)
					.a((e.b.a.e.d_2<Rule>) (item) -> {
						return item.getId() != finalTargetId;
					})
					.a((e.b.a.e.c_2<Rule, Rule>) (item) -> {
						item.setState(2);
						return item;
					})
					.a(e.b.a.b.c());

			RuleOps.save(toDisable.toArray(new Rule[]{}));
		});
	}

	private SourceResult fetchSourceMetadata(RepoInfo info) {
		// Metadata responses may be served from the HTTP cache for up to one day.
		CacheControl cacheControl = new CacheControl.Builder().maxAge(1, TimeUnit.DAYS).build();

		String url = Source.create(info).getUrl();
		logger.a("Url: " + url);

		Call call = httpClient.newCall(new Request.Builder().cacheControl(cacheControl).url(url).build());

		String title = info.repo;
		// The tree is appended to the title unless it is master, as in "repo dev".
		if (!info.tree.equals("master")) {
			title += " " + info.tree;
		}
		SourceResult result;
		try {
			okhttp3.Response response = call.execute();
			if (!response.isSuccessful()) {
				// fail, return
				result = SourceResult.create(title, url, response.code(), response.message());
			} else {
				// parse
				Source source = RuleSource.parseSource(response.body().string(), info);
				if (source == null || source.getTitle() == null) {
					result = SourceResult.create(title, url, -2, Dir.getContext().getString(R.string.error_source_invalid, info.userName));
				} else {
					source.setInfo(info);
					result = SourceResult.create(title, source);
				}
			}
		} catch (IOException e) {
			// general net failure
			result = SourceResult.create(title, url, -1, e.getMessage());
		} catch (n e) {
			result = SourceResult.create(title, url, -2, Dir.getContext().getString(R.string.error_source_invalid, info.userName));
		}
		return result;
	}

	/**
	 * Returns null on a download, archive or parse failure, unless throwOnError turns it into a
	 * Throwable; IOException and k.a.a.c.a count as network errors, n as invalid data.
	 */
	private SourceParser parseRulesArchive(Source source, RepoInfo info) throws Throwable {
		try {
			ResponseBody body = (ResponseBody) githubApi.downloadArchive(info.userName, info.repo, "zipball", info.tree)
					.execute()
					.body();

			listener.onMessage("Parsing", 0);

			File saveFile = saveArchive(body);
			if (saveFile == null) {
				listener.onMessage("Cannot insert zip file", 3);
				return null;
			}
			SourceParser parser = new SourceParser(saveFile, source, Dir.getContext());
			boolean succ = parser.parseArchive();
			// The parser is cleaned up before being returned, so callers use only its parsed
			// rules.
			parser.cleanup();
			if (succ) {
				return parser;
			} else {
				return null;
			}
		} catch (IOException | n | k.a.a.c.a e) {
			String msg;
			logger.b("downloadAndPrintln()", e);
			if (e instanceof IOException | e instanceof k.a.a.c.a) {
				msg = Dir.getContext().getString(R.string.source_sync_err_net, info.repo);
				if (this.throwOnError) {
					throw new Throwable(msg);
				} else {
					listener.onMessage(msg, 3);
				}
			} else {
				msg = String.format("%1$s\n%2$s", Dir.getContext().getString(R.string.error_source_invalid_no_info), Log.getStackTraceString(e));
				if (this.throwOnError) {
					throw new Throwable(msg);
				} else {
					listener.onMessage(msg, 3);
				}
			}
			return null;
		}
	}

	private enum DiffResult {
		EQUAL,
		/**
		 * Matched a local rule, but some of its fields differ
		 */
		NON_EQUAL,
		ADD,
		DEL,
		;
	}

	/**
	 * Diffs the parsed rules against the local ones and applies deletions, insertions and updates
	 */
	private void applyRules(SourceParser parser, Source source) {
		// all rules in repo
		List<Rule> cloudList = parser.getRules();
		listener.onMessage(String.format("Adding %1$s rules", cloudList.size()), 0);

		// diff with current
		List<Rule> localList = DirDatabase.getInstance().getRuleDao().getAll();

		listener.onMessage("Calculating changes", 0);
		// Each cloud rule is paired with the first local rule that has the same path key and the
		// same source info; with no such local rule the pair gets a null local and becomes ADD.
		Map<CloudLocalPair, DiffResult> toCheck = d_2.a(cloudList)
				.a((e.b.a.e.c_2<Rule, CloudLocalPair>) (cloud) -> {
					List<Rule> matchedPath = d_2.a(localList)
							.a((e.b.a.e.d_2<Rule>) (local) -> {
								// compare keyed path
								return pathKey(local).equals(pathKey(cloud));
							})
							.a(e.b.a.b.c());
					if (matchedPath.isEmpty()) {
						return new CloudLocalPair(cloud, null);
					}
					// same path, now compare the source info
					List<Rule> matchedSha = d_2.a(matchedPath).a((e.b.a.e.d_2<Rule>) (local) -> {
						return local.getSource().getInfo().equals(cloud.getSource().getInfo());
					}).a(e.b.a.b.c());
					if (matchedSha.isEmpty()) {
						// also no, add
						return new CloudLocalPair(cloud, null);
					}
					// take the first match
					Rule matchedRule = matchedSha.get(0);
					return new CloudLocalPair(cloud, matchedRule);
				})
				.a(e.b.a.b.a((item) -> item, (item) -> {
					Rule cloud = item.getCloud(), local = item.getLocal();
					if (cloud == null || local == null) {
						return DiffResult.ADD;
					}
					// Icon is copied on update but not compared here, so a change of icon alone
					// leaves the rule EQUAL and it is not updated.
					if (!cloud.getName().equals(local.getName())) {
						return DiffResult.NON_EQUAL;
					}
					if (!cloud.getUrl().equals(local.getUrl())) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getMode() != local.getMode()) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getFlags() != local.getFlags()) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getPriority() != local.getPriority()) {
						return DiffResult.NON_EQUAL;
					}
					if (!cloud.getPattern().equals(local.getPattern())) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getState() != local.getState()) {
						return DiffResult.NON_EQUAL;
					}
					if (cloud.getType() != local.getType()) {
						return DiffResult.NON_EQUAL;
					}
					return DiffResult.EQUAL;
				}));

		// local rules of a synced source whose path is no longer in the cloud get deleted
		toCheck.putAll(d_2.a(localList)
				.a((e.b.a.e.d_2<Rule>) (local) -> {
					// A local rule is deleted only when no cloud rule shares its path key and at
					// least one cloud rule comes from the same source info, so rules of other
					// sources are never removed by this sync.
					return d_2.a(cloudList).a((e.b.a.e.d_2<Rule>) (cloud) -> {
						return pathKey(cloud).equals(pathKey(local));
					}).c() <= 0L && d_2.a(cloudList).a((e.b.a.e.d_2<Rule>) (cloud) -> {
						return cloud.getSource().getInfo().equals(local.getSource().getInfo());
					}).c() > 0L;
				})
				.a((e.b.a.e.c_2<Rule, CloudLocalPair>) (local) -> {
					return new CloudLocalPair(null, local);
				})
				.a(e.b.a.b.a((item) -> item, (i) -> {
					return DiffResult.DEL;
				})));

		// Deletions run before inserts, so a rule whose path moved is removed first and its
		// replacement added after.
		List<Rule> toDelete = d_2.a(toCheck)
				.a((e.b.a.e.d_2<Map.Entry<CloudLocalPair, DiffResult>>) (item) -> {
					return item.getValue() == DiffResult.DEL;
				})
				.a((e.b.a.e.c_2<Map.Entry<CloudLocalPair, DiffResult>, Rule>) (item) -> {
					return item.getKey().getLocal();
				})
				.a(e.b.a.b.c());
		listener.onMessage("Deleting " + toDelete.size(), 0);
		RuleOps.delete(toDelete.toArray(new Rule[]{}));

		// add
		List<Rule> toAdd = d_2.a(toCheck)
				.a((e.b.a.e.d_2<Map.Entry<CloudLocalPair, DiffResult>>) (item) -> {
					return item.getValue() == DiffResult.ADD;
				})
				.a((e.b.a.e.c_2<Map.Entry<CloudLocalPair, DiffResult>, Rule>) (item) -> {
					return item.getKey().getCloud();
				})
				.a(e.b.a.b.c());
		listener.onMessage("Inserting " + toAdd.size(), 0);
		DirDatabase.getInstance().getRuleDao().insert(toAdd.toArray(new Rule[]{}));

		// mod
		List<Rule> toMod = d_2.a(toCheck)
				.a((e.b.a.e.d_2<Map.Entry<CloudLocalPair, DiffResult>>) (item) -> {
					return item.getValue() == DiffResult.NON_EQUAL;
				})
				.a((e.b.a.e.c_2<Map.Entry<CloudLocalPair, DiffResult>, Rule>) (item) -> {
					// modify
					Rule local = item.getKey().getLocal();
					Rule cloud = item.getKey().getCloud();

					// update local
					local.setName(cloud.getName());
					local.setUrl(cloud.getUrl());
					local.setIcon(cloud.getIcon());
					local.setMode(cloud.getMode());
					local.setFlags(cloud.getFlags());
					local.setPriority(cloud.getPriority());
					local.setPattern(cloud.getPattern());
					local.setState(cloud.getState());
					local.setType(cloud.getType());
					return local;
				})
				.a(e.b.a.b.c());
		listener.onMessage("Updating " + toMod.size(), 0);
		RuleOps.save(toMod.toArray(new Rule[]{}));
	}

	/**
	 * Writes the body to a uniquely named file in the cache dir and returns null on any IO
	 * failure.
	 */
	private File saveArchive(ResponseBody body) {
		InputStream is = null;
		OutputStream os = null;

		try {
			File targetFile = new File(Dir.getContext().getCacheDir().getAbsolutePath() + "/archive-" + UUID.randomUUID().toString());

			byte[] fileReader = new byte[4096];

			try {
				is = body.byteStream();
				os = new FileOutputStream(targetFile);

				while (true) {
					int read = is.read(fileReader);
					if (read == -1) {
						break;
					}
					os.write(fileReader, 0, read);
				}

				os.flush();
				return targetFile;
			} finally {
				// a failing close is handled like any other write failure
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			}
		} catch (IOException e) {
			logger.b("saveFile()", e);
			return null;
		}
	}

	/**
	 * The path key switches between the formatted and the raw path, so both sides of a comparison
	 * must go through this method.
	 */
	private String pathKey(Rule r) {
		return Prefs.isDisablePathFormatInSync() ? r.getFormattedPath() : r.getPath();
	}

	public interface SyncListener {
		void onProgress(int rule);

		/**
		 * @param level 0 for info, 1 for good, 2 for warning, 3 for error
		 */
		void onMessage(CharSequence message, int level);

		void onComplete(boolean successfully);
	}
}
